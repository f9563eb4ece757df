/*
 * Entry point for Google billing, a single shared instance that hands each call to the
 * GooglePayManager singleton. init starts the billing setup and must come first: product queries
 * fail with an error until setup is done, and pay does nothing. Activity results are forwarded
 * without a call to the parent, so the manager alone decides whether a request code is a purchase
 * result.
 */
package com.ixlavik.mb.android.google.pay;

import android.app.Activity;
import android.content.Intent;

import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.google.pay.manager.GooglePayManager;

import java.util.ArrayList;
import java.util.Map;

public class GooglePayPlugin extends Plugin {

    /**
     * Status constant; nothing in the shown code reads it.
     */
    public static final int SUCCESS = 0;
    private static volatile GooglePayPlugin INSTANCE;
    public static final String TAG = "GooglePayPlugin";

    private GooglePayPlugin() {

    }

    public static GooglePayPlugin getInstance() {

        if (INSTANCE == null) {

            synchronized (GooglePayPlugin.class) {

                if (INSTANCE == null) {

                    INSTANCE = new GooglePayPlugin();
                }
            }
        }

        return INSTANCE;
    }

    @Override
    public synchronized void init(final Activity activity) {
        super.init(activity);
        GooglePayManager.getInstance().initialize(activity);

    }

    /**
     * The listener receives the list produced by querySkuDetails on the main thread, or
     * GET_GOOGLE_PRODUCT_ERROR when that list is empty.
     */
    public void getProductInfo(final Activity activity, final String itemType, final ArrayList<String> skus, final CallBackListerner<ArrayList<String>> listerner) {
        GooglePayManager.getInstance().queryProducts(activity, itemType, skus, listerner);
    }

    public void pay(Activity activity, Map<String, String> map, CallBackListerner listerner) {
        GooglePayManager.getInstance().pay(activity, map, listerner);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GooglePayManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
