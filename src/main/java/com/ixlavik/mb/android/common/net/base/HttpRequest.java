/*
 * Decides at construction where the params go. For GET they are written into the URL and getParams
 * returns null. For any other method the URL is kept and the map is returned as given.
 */
package com.ixlavik.mb.android.common.net.base;

import android.net.Uri;

import com.ixlavik.mb.android.common.net.listener.OnStringResponseListener;

import java.util.Map;

/**
 * Plain text request to any URL: GET sends the params as a query string, POST as a form body.
 */
public class HttpRequest extends BaseStringRequest {
    private final Map<String, String> params;

    public HttpRequest(int method, String url, Map<String, String> params, OnStringResponseListener listener) {
        super(method, method == Method.GET ? withQuery(url, params) : url, false, listener);
        this.params = method == Method.GET ? null : params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /**
     * Appends each pair, encoded by Uri.Builder, after any query the URL already has: "p?x=1" with
     * {a=b c} gives "p?x=1&a=b%20c". Null params keep the URL unchanged.
     */
    private static String withQuery(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
