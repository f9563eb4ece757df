/*
 * Holds one Volley RequestQueue for the whole process, built from the application context in
 * SkynetCache, and queues requests with caching off and a fixed retry policy.
 */
package com.ixlavik.mb.android.common.net.request;

import android.content.Context;

import com.ixlavik.mb.android.common.data.SkynetCache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile RequestManager instance;
    /**
     * Declared before queue, so it is already set when the queue initializer runs; SkynetCache
     * must hold the application by the first getInstance call.
     */
    private Context context = SkynetCache.getInstance().getApplication();
    private RequestQueue queue = getQueue();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    private void destroy() {
        queue.stop();
        instance = null;
    }

    /**
     * Creates the queue only when the field is still null, so every later call returns the same
     * queue.
     */
    private RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }

    /**
     * Null requests are ignored. Any cache or retry setting the caller made is overwritten, and
     * the backoff multiplier of 1.0 has no effect with zero retries.
     */
    public final <T> void add(Request<T> req) {
        if (req == null) {
            return;
        }
        req.setShouldCache(false);
        // 10 s timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0F));
        getQueue().add(req);
    }

    private void removeCache(String key) {
        getQueue().getCache().remove(key);
    }
}
