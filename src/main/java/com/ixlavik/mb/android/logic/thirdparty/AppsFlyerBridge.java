/*
 * Forwards player register, player login and purchase events to the plugin registered as
 * "appsflyersdk" by naming plugin methods through PluginManager. A single shared instance keeps
 * the plugin and the context from its first creation. Every call passes the application context
 * from that stored context.
 */
package com.ixlavik.mb.android.logic.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.logic.plugin.PluginManager;

public final class AppsFlyerBridge {
    private static AppsFlyerBridge instance = null;
    private Plugin plugin;
    private Context appContext;
    private String tag;

    /**
     * The context must be an Activity, because it is cast to one to look up the plugin; any other
     * Context would throw ClassCastException on the first getInstance.
     */
    private AppsFlyerBridge(Context context) {
        tag = getClass().getSimpleName();
        plugin = PluginManager.getInstance((Activity)context).getPlugin("appsflyersdk");
        appContext = context;
    }

    public static AppsFlyerBridge getInstance(Context context) {
        if (instance == null) {
            synchronized (DlogBridge.class) {
                if (instance == null) {
                    instance = new AppsFlyerBridge(context);
                }
            }
        }
        return instance;
    }

    public final void onPlayerRegister() {
        Log.d(tag, "OnPlayerRegister");
        PluginManager.getInstance().invokeMethod(plugin, "OnPlayerRegister", new Class[]{
                Context.class
        }, new Object[]{
                appContext.getApplicationContext()
        });
    }

    public final void onPlayerLogin() {
        Log.d(tag, "OnPlayerLogin");
        PluginManager.getInstance().invokeMethod(plugin, "OnPlayerLogin", new Class[]{
                Context.class
        }, new Object[]{
                appContext.getApplicationContext()
        });
    }

    /**
     * All three values are passed as strings under fixed keys, with revenue under af_revenue. The
     * Bundle goes to the plugin's OnPurchase together with the application context.
     */
    public final void onPurchase(String contentId, String currency, String revenue) {
        Bundle bundle = new Bundle();
        bundle.putString("af_revenue", revenue);
        bundle.putString("af_content_id", contentId);
        bundle.putString("af_currency", currency);
        PluginManager.getInstance().invokeMethod(plugin, "OnPurchase", new Class[]{
                Context.class, Bundle.class
        }, new Object[]{
                appContext.getApplicationContext(), bundle
        });
    }
}
