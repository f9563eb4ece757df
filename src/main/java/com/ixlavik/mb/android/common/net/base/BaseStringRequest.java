/*
 * Base for Volley string requests that report through an OnStringResponseListener. The public
 * constructor wraps that callback in Volley success and error listeners, which pass either the
 * body or the error message together with a result code. send queues the request through the
 * shared RequestManager.
 */
package com.ixlavik.mb.android.common.net.base;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnStringResponseListener;
import com.ixlavik.mb.android.common.net.request.RequestManager;

@SuppressWarnings("rawtypes")
public abstract class BaseStringRequest extends StringRequest {
    private RequestManager requestManager;
    private OnBaseHttpResponseListener listener;

    /**
     * Only forwards the two Volley listeners to StringRequest; requestManager is set by the public
     * constructor that calls this one.
     */
    private BaseStringRequest(int method, String url, boolean shouldCache, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        setShouldCache(shouldCache);
    }

    public BaseStringRequest(int method, String url, boolean shouldCache, final OnStringResponseListener listener) {
        this(method, url, shouldCache, new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                // With a null callback, delivery does nothing.
                if (listener != null)
                    listener.onReslut(listener.RESULT_SUCCESS, response);
            }

            private void deliverSuccess(String response) {
                if (listener != null) {
                    listener.onReslut(listener.RESULT_SUCCESS, response);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {

                if (listener != null) {
                    // error.getMessage() can be null, so RESULT_ERROR may arrive with null text.
                    listener.onReslut(listener.RESULT_ERROR, error.getMessage());
                }
            }

        });
        requestManager = RequestManager.getInstance();
        // RequestManager.add also turns caching off when the request is sent.
        setShouldCache(false);
    }

    /**
     * The request is queued with RequestManager's timeout policy and no retries.
     */
    public final void send() {
        BaseStringRequest request = this;
        Log.i("sendRequest: %s", getUrl());
        if (request != null) {
            // add the request object to the global queue
            requestManager.add(request);
        }

    }

    private void dispatch(StringRequest request) {
        if (request != null) {
            // add the request object to the global queue
            requestManager.add(this);
        }
    }
}
