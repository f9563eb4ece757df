/*
 * Builds signed Volley requests to a JSON API and turns their responses into typed results. The
 * constructors put the device identifiers nudid and udid into the GET query string or into the
 * POST params map. getHeaders signs the method, URL and params with keys from setSignKeys or
 * SkynetCache, and getBody form-encodes the same params. On the way back, parseNetworkResponse
 * unzips gzip bodies, and parseResponse rejects payloads with a non-null error field and maps the
 * JSON to the subclass's type argument with Gson. Success and error paths both go through
 * logResponse, which reuses the headers that getHeaders built last.
 */
package com.ixlavik.mb.android.common.net.base;

import android.app.Activity;
import android.text.TextUtils;

import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.net.auth.RequestSigner;
import com.google.gson.Gson;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.common.utils.TextCodec;
import com.ixlavik.mb.android.common.utils.UnicodeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The runtime class must extend ApiRequest directly with a concrete type argument, because
 * parseResponse reads T from its generic superclass; otherwise the cast fails and every response
 * becomes a ParseError.
 */
@SuppressWarnings("rawtypes")
public abstract class ApiRequest<T> extends BaseRequest<T> {

    /**
     * Request parameters, used as the form body and as the signing input. For GET and POST, a
     * non-null map passed in is kept as is, so nudid and udid are written into the caller's own
     * map.
     */
    protected Map<String, String> params = new HashMap<String, String>();
    protected Map<String, String> extraParams = new HashMap<String, String>();
    private String signKey;
    private String signSecret;

    /**
     * Replaced on every getHeaders call and read by logResponse; it is null if a response is
     * logged before any headers were built.
     */
    private Map<String, String> requestHeaders;
    private String encodedBody;
    private Activity activity;

    private ApiRequest(int method, String url, OnBaseHttpResponseListener<T> listener) {
        super(method, url, true, listener);
    }

    public ApiRequest(String url, int method, Map<String, String> params, OnBaseHttpResponseListener<T> listener) {
        // buildUrl must be static because it runs before the this(...) call completes; for GET the
        // query string is fixed into the URL here, so later changes to params do not reach it.
        this(method, method == Method.GET ? buildUrl(url, params) : url, listener);
        // With GET and null params, buildUrl filled a map of its own, so this.params ends up
        // empty.
        this.params = params != null ? params : new HashMap<String, String>();
        // Only GET and POST carry the identifiers, GET in the URL and POST in params; other
        // methods carry neither.
        if (method == Method.POST) {
            this.params.put("nudid", SkynetCache.getInstance().getNudid());
            this.params.put("udid", SkynetCache.getInstance().getUdid());

        }

    }

    public ApiRequest(String url, int method, OnBaseHttpResponseListener<T> listener) {
        // The method argument is not passed on, so this constructor always makes a POST whose
        // params hold only nudid and udid.
        this(Method.POST, url, listener);
        this.params.put("nudid", SkynetCache.getInstance().getNudid());
        this.params.put("udid", SkynetCache.getInstance().getUdid());
    }

    private void putParams(HashMap<String, String> params) {
        this.params.putAll(params);
    }

    private String getParam(String key) {
        return params.get(key);
    }

    private void putExtraParams(HashMap<String, String> params) {
        this.extraParams.putAll(params);
    }

    private String getExtraParam(String key) {
        return extraParams.get(key);
    }

    @Override
    public final Object getRequestTag() {
        // BaseRequest calls this from its constructor to set the Volley tag, so the tag is this
        // request itself; it must not read fields of this class, which are not yet initialized at
        // that point.
        return this;
    }

    @Override
    public Priority getPriority() {
        return super.getPriority();
    }

    /**
     * Headers are rebuilt on every call and kept in requestHeaders for logResponse. The request is
     * signed with its own URL; any method other than GET is signed as "POST".
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // For GET the URL already holds the query, and params holds the same entries when the
        // caller passed a map, so both feed the signature.
        String authorization = sign(getMethod() == Method.GET ? "GET" : "POST", getUrl(), params);
        String ua = SkynetCache.getInstance().getUserAgent();
        requestHeaders = new HashMap<String, String>();
        requestHeaders.put("Authorization", authorization);
        requestHeaders.put("User-Agent", ua);

        Logger.info("key:" + "Authorization" + "\r\n--->value:%s", "***");
        Logger.info("key:" + "User-Agent" + "\r\n--->value:%s", ua);
        // parseNetworkResponse unzips any body whose Content-Encoding header is gzip.
        requestHeaders.put("Accept-Encoding", "gzip");
        return requestHeaders;

    }

    /**
     * Call this before the request is sent: sign falls back to SkynetCache only for a key or
     * secret that is still null.
     */
    public final void setSignKeys(String key, String secret) {
        signKey = key;
        signSecret = secret;
    }

    public String sign(String httpMethod, String requestUrl, Map<String, ?> params) {
        // Values read from SkynetCache are stored in the fields, so later signing of this request
        // reuses them even if the cache changes.
        if (signKey == null) {
            signKey = SkynetCache.getInstance().getAccessToken();
        }
        if (signSecret == null) {
            signSecret = SkynetCache.getInstance().getTokenSecret();
        }
        return RequestSigner.sign(httpMethod, requestUrl, params, signKey, signSecret);
    }

    private static String getUserAgent() {
        return SkynetCache.getInstance().getUserAgent();

    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Pairs are form-encoded in UTF-8 in HashMap iteration order, and an empty map gives an
        // empty body; logResponse also calls this, for GET requests too.
        Map<String, String> params = this.params != null ? this.params : new HashMap<String, String>();
        byte[] bytes = null;
        List<NameValuePair> list = new ArrayList<NameValuePair>();

        for (String key : params.keySet()) {
            String value = params.get(key);
            list.add(new BasicNameValuePair(key, value));
        }
        encodedBody = URLEncodedUtils.format(list, "UTF-8");

        try {
            bytes = encodedBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    private static String buildUrl(String url, Map<String, String> params) {
        // The '?' is always added; e.g. url /p with {a=1} becomes /p?a=1 plus nudid and udid, in
        // HashMap order.
        String resultUrl = url + "?";
        params = params != null ? params : new HashMap<String, String>();
        params.put("nudid", SkynetCache.getInstance().getNudid());
        params.put("udid", SkynetCache.getInstance().getUdid());
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            String value = params.get(key);
            list.add(new BasicNameValuePair(key, value));
        }
        String param = URLEncodedUtils.format(list, "UTF-8");
        return TextUtils.isEmpty(param) ? resultUrl : resultUrl + param;
    }

    private String encodeParams() {
        Map<String, String> params = this.params != null ? this.params : new HashMap<String, String>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            String value = params.get(key);
            list.add(new BasicNameValuePair(key, value));
        }

        return URLEncodedUtils.format(list, "UTF-8");
    }

    private static String encodeMap(Map<String, String> params) {

        params = params != null ? params : new HashMap<String, String>();
        List<NameValuePair> list = new ArrayList<NameValuePair>();

        for (String key : params.keySet()) {
            String value = params.get(key);
            list.add(new BasicNameValuePair(key, value));
        }

        return URLEncodedUtils.format(list, "UTF-8");
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;

        // A missing response or body becomes an error carrying a null VolleyError.
        if (response != null && response.data != null) {
            byte[] responseData = response.data;
            // if response use gzip compress
            if (response.headers.containsKey("Content-Encoding") && response.headers.get("Content-Encoding").equals("gzip")) {
                // do unzip
                responseData = gunzip(response.data);
                // A failed unzip makes this method return null rather than an error Response.
                if (responseData == null) {
                    return null;
                }
            }
            result = parseResponse(response, responseData);
            // parseResponse returns null only for a non-null error field, which becomes a plain
            // VolleyError here; other parse failures arrive already as a ParseError.
            if (result == null) {
                result = Response.error(new VolleyError());
            }
        } else {
            result = Response.error((VolleyError) null);
        }
        return result;
    }

    // for gzip compression; data without the gzip magic is returned unchanged
    private static byte[] gunzip(byte[] data) {

        byte[] b = data;

        if (data == null || data.length == 0) { return null; }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);

            // The first two bytes are read little-endian: a gzip stream starts with 0x1f 0x8b,
            // giving 0x1f | 0x8b << 8 = 0x8b1f, which equals GZIP_MAGIC. A one-byte array throws
            // here and ends in the catch.
            int ret = (data[0] & 0xff) | ((data[1] & 0xff) << 8);

            if (ret == GZIPInputStream.GZIP_MAGIC) {
                GZIPInputStream in = new GZIPInputStream(bis);

                byte[] buffer = new byte[256];
                int n = 0;
                // read returns -1 at the end of the stream; a corrupt stream throws, and the catch
                // turns that into null.
                while ((n = in.read(buffer)) >= 0) {
                    bos.write(buffer, 0, n);
                }

                b = bos.toByteArray();
            }

        } catch (Exception e) {
            b = null;
        }
        return b;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null) {
            // The error body is decoded with the platform default charset, while success bodies
            // are decoded as UTF-8.
            String resultString = new String(volleyError.networkResponse.data);
            logResponse(false, volleyError.networkResponse, resultString);
        } else
            logResponse(false, null, volleyError.toString());
        return super.parseNetworkError(volleyError);
    }

    private Response<T> parseResponse(NetworkResponse response, byte[] responseData) {
        Response<T> result;
        try {
            // Logging failures are swallowed so that they cannot change the parse result.
            logResponse(true, response, new String(responseData, "UTF-8"));
        } catch (Exception e) {
        }
        try {
            String resultstr = new String(responseData, "UTF-8");

            // Splits the log into 4000-character pieces; e.g. length 9000 gives chunkCount 2 and
            // logs [0,4000), [4000,8000) and [8000,9000). An exact multiple such as 8000 also logs
            // a final empty piece.
            if (resultstr.length() > 4000) {
                Logger.debug("json====== %s", "sb.length = " + resultstr.length());
                int chunkCount = resultstr.length() / 4000;

                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= resultstr.length()) {
                        Logger.debug("json====== %s", resultstr.substring(4000 * i));
                    } else {
                        Logger.debug("json====== %s", resultstr.substring(4000 * i, max));
                    }
                }

            } else {
                Logger.debug("json====== %s", resultstr);
            }

            JSONObject jsonObject = new JSONObject(resultstr);

            // Any non-null error value ends parsing with null; a missing or JSON-null error field
            // lets parsing go on.
            if (jsonObject.isNull("error") == true) {

            } else {
                return null;
            }
            String jsresult = jsonObject.toString();

            // T of the runtime subclass, e.g. Foo for a class extending ApiRequest<Foo>.
            Type type = ((ParameterizedType) (ApiRequest.this.getClass().getGenericSuperclass())).getActualTypeArguments()[0];
            // A missing result key throws and yields a ParseError.
            String resultText = jsonObject.get("result").toString();
            // Only when result is a JSON object does Gson map the whole response object, not just
            // result, into T; arrays, strings, numbers, empty text and null take the else branch.
            if (!TextUtils.isEmpty(resultText) && resultText.substring(0, 1).toCharArray()[0] == '{') {
                result = Response.success((T) new Gson().fromJson(jsresult, type), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // Here T must be a ResponseResult. code and msg are copied from the top level, and
                // a missing field or a T of another class throws and becomes a ParseError.
                String rs = "{'code':'','msg':''}";
                T t = (T) new Gson().fromJson(rs, type);
                ResponseResult r = (ResponseResult) t;
                r.setCode(jsonObject.getString("code"));
                r.setMsg(jsonObject.getString("msg"));
                result = Response.success((T) r, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * Builds one multi-line summary of method, decoded URL, headers, form body, status and time;
     * it logs at error level for failures and at info level otherwise.
     */
    private void logResponse(boolean isSuccess, NetworkResponse response, String resultString) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("network request info");
            sb.append("\nmethod:" + (getMethod() == Method.GET ? "get" : "post"));
            sb.append("\nurl:" + URLDecoder.decode(getUrl(), "UTF-8"));
            // A copy is masked, so the live header map keeps the real Authorization value.
            Map<String, String> loggedHeaders = requestHeaders != null ? new HashMap<String, String>(requestHeaders) : null;
            if (loggedHeaders != null && loggedHeaders.containsKey("Authorization")) {
                loggedHeaders.put("Authorization", "***");
            }
            sb.append("\nheaders:" + loggedHeaders);
            sb.append("\nbody:" + new String(getBody()));
            sb.append("\nstatusCode:" + (response != null ? response.statusCode : "-1"));
            // Without a response, statusCode is logged as -1 and networkTimeMs as the fixed text
            // 15000.
            sb.append("\nnetworkTimeMs:" + (response != null ? response.networkTimeMs : "15000"));
            if (!TextUtils.isEmpty(resultString)) {
                String data = resultString;
                // Text that TextCodec reports as encoded is decoded first, then unicode escapes
                // are undone before logging.
                if (TextCodec.isEncoded(data)) {
                    data = TextCodec.decode(resultString);
                }
                data = UnicodeUtils.unescape(data);
                sb.append("\nresponse:\n" + data);
            }
            if (!isSuccess)
                Logger.error("network-response", sb.toString());
            else
                Logger.info("network-response", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
