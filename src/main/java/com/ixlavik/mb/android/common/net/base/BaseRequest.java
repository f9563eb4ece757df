/*
 * Base for typed Volley requests that report to an OnBaseHttpResponseListener. The constructor
 * tags the request through the subclass's getRequestTag and builds two wrapper listeners. The
 * overridden deliverResponse and deliverError call these wrappers, and each forwards to the
 * listener only when one is set. send hands the request to the shared RequestManager, which queues
 * it.
 */
package com.ixlavik.mb.android.common.net.base;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.request.RequestManager;

@SuppressWarnings("rawtypes")
public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Each request fetches the RequestManager singleton; creating that singleton also builds the
     * Volley queue.
     */
    private RequestManager requestManager = RequestManager.getInstance();
    /**
     * Read at delivery time, so assigning it after construction still takes effect; null silences
     * both outcomes.
     */
    OnBaseHttpResponseListener<T> listener;
    private final Response.Listener<T> responseListener;
    private final Response.ErrorListener errorListener;

    @SuppressWarnings("unchecked")
    public BaseRequest(int method, String url, boolean cacheable, OnBaseHttpResponseListener<T> listener) {
        // Errors go to errorListener through deliverError; RequestManager.add turns caching off before queuing.
        super(method, url, null);

        // This calls an override while the subclass constructor has not yet run, so getRequestTag
        // must not depend on subclass fields.
        setTag(getRequestTag());
        responseListener = new Response.Listener<T>() {
            @Override
            public final void onResponse(T response) {
                if (BaseRequest.this.listener != null)
                    BaseRequest.this.listener.onResponseSuccess(response);
            }
        };
        this.listener = listener;
        errorListener = (new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (BaseRequest.this.listener != null)
                    BaseRequest.this.listener.onResponseFailure(error);
            }
        });

    }

    @Override
    protected void deliverResponse(T response) {
        // Forwards the parsed result to listener.onResponseSuccess through responseListener.
        responseListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Public override, so every Volley error, parse errors included, reaches
        // listener.onResponseFailure.
        errorListener.onErrorResponse(error);
    }

    public abstract Object getRequestTag();

    /**
     * Queued through RequestManager.add, which forces no caching, a 10 s timeout and no retry.
     */
    public final void send() {
        BaseRequest<T> request = this;
        Log.i("sendRequest: %s", getUrl());
        if (request != null) {
            // add the request object to the global queue
            requestManager.add(request);
        }

    }

    private Response.Listener<T> createSuccessListener() {
        return new Response.Listener<T>() {
            @Override
            public final void onResponse(T response) {
                if (BaseRequest.this.listener != null)
                    BaseRequest.this.listener.onResponseSuccess(response);
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (BaseRequest.this.listener != null)
                    BaseRequest.this.listener.onResponseFailure(error);
            }
        };
    }

    private void dispatch(Request<T> request) {
        if (request != null) {
            requestManager.add(this);
        }
    }

}
