/*
 * Builds an OAuth 1.0 Authorization header value. It starts from fixed oauth fields plus a fresh
 * timestamp and nonce. These, the URL's query pairs and the caller's params form a sorted
 * parameter string, and the base string is the method, the bare URL and that string. The signature
 * is an HMAC-SHA1 of the base string keyed by both secrets; it is added to the oauth fields, and
 * all of them are quoted into the header.
 */
package com.ixlavik.mb.android.common.net.auth;

import com.ixlavik.mb.android.common.data.AppConfig;
import com.ixlavik.mb.android.common.net.codec.binary.base64.Base64Codec;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 style signer (HMAC-SHA1). The consumer pair is the app key and secret of the mb
 * config; the token pair is the caller's. It returns the value of the Authorization header, which
 * carries the token key so the server can tell who signs. Query pairs of the URL are signed once,
 * with the params.
 */
public final class RequestSigner {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String sign(String httpMethod, String url, Map<String, ?> params, String tokenKey, String tokenSecret) {
        String consumerKey = valueOf(AppConfig.getInstance().getAppKey());
        String consumerSecret = valueOf(AppConfig.getInstance().getAppSecret());

        TreeMap<String, String> oauth = new TreeMap<String, String>();
        oauth.put("oauth_consumer_key", consumerKey);
        oauth.put("oauth_token", valueOf(tokenKey));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        // The timestamp is in whole seconds and the nonce is a random long in hex, so each call
        // signs differently even with equal input.
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()));
        oauth.put("oauth_version", "1.0");

        // Copied before oauth_signature is added, so the signature never signs itself. The TreeMap
        // keeps keys sorted and holds one value per key.
        TreeMap<String, String> signed = new TreeMap<String, String>(oauth);
        String baseUrl = url == null ? "" : url;
        int query = baseUrl.indexOf('?');
        if (query >= 0) {
            for (String pair : baseUrl.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 skips pairs without '=' and pairs with an empty name. Values are decoded
                // here so that they are encoded only once below.
                if (eq > 0) {
                    signed.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            // The query is cut off the URL used in the base string, since its pairs are already in
            // the signed map.
            baseUrl = baseUrl.substring(0, query);
        }
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Params are put after the query pairs, so a param with the same name replaces the
                // query value. Null values sign as empty text.
                signed.put(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        String base = encode(httpMethod) + "&" + encode(baseUrl) + "&" + encode(normalized.toString());
        // The key is the encoded consumer secret, '&', then the encoded token secret. With no
        // token secret the key ends in '&'.
        oauth.put("oauth_signature", hmacSha1(encode(consumerSecret) + "&" + encode(valueOf(tokenSecret)), base));

        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            // "OAuth " is six characters, so a longer builder already holds a pair and needs the
            // separator.
            if (header.length() > 6) {
                header.append(", ");
            }
            header.append(entry.getKey()).append("=\"").append(encode(entry.getValue())).append('"');
        }
        return header.toString();
    }

    private static String hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return new Base64Codec().encode(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Turns form encoding into percent-encoding: "a b*~" becomes "a+b*%7E" from URLEncoder and
     * then "a%20b%2A~". On failure the text is returned unchanged.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            return text;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
