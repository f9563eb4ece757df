/*
 * Builds the headers sent with a request. The Authorization value is a RequestSigner signature
 * over the method, URL and parameters, using the access token and secret held in SkynetCache. It
 * also adds the cached User-Agent and accepts gzip, and both the signature and the user agent go
 * to the debug log.
 */
package com.ixlavik.mb.android.common.net.utils;

import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.net.auth.RequestSigner;
import com.ixlavik.mb.android.common.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public final class RequestHeaders {
    public static Map<String, String> buildHeaders(RequestMethod method, String url, Map<String, String> params) {
        // RequestMethod has only GET and POST, so this maps each one to its signing name.
        String signature = sign(method == RequestMethod.GET
                ? "GET" : "POST", url, params);
        final String userAgent = getUserAgent();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", signature);
        headers.put("User-Agent", userAgent);
        Logger.debug("key:Authorization\r\n--->value:%s", signature);
        Logger.debug("key:User-Agent\r\n--->value:%s", userAgent);
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    private static String sign(String method, String url, Map<String, ?> parameters) {
        return RequestSigner.sign(method, url, parameters,
                SkynetCache.getInstance().getAccessToken(),
                SkynetCache.getInstance().getTokenSecret());
    }

    private static String getUserAgent() {
        return SkynetCache.getInstance().getUserAgent();
    }

}
