/*
 * Sends analytics calls to the plugin registered as "dlogsdk" through PluginManager, naming each
 * plugin method and its parameter types. A single shared instance keeps the plugin and the context
 * from its first creation, and later getInstance arguments are ignored. onInit gathers the app,
 * channel, device and SDK identifiers from the config singletons and hands them to the plugin's
 * initDlogSdk. Player login, logout and register forward a caller's map. The three custom-event
 * methods all call CustomEventFlow, with either one or four string arguments.
 */
package com.ixlavik.mb.android.logic.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.logic.plugin.PluginManager;

import java.util.HashMap;
import java.util.Map;

public class DlogBridge {
    private String tag;
    private Plugin plugin;
    private Context appContext;
    private static DlogBridge instance = null;

    /**
     * The first context must be an Activity, because it is cast for the plugin lookup and cast
     * again for every call below.
     */
    private DlogBridge(Context context) {
        tag = getClass().getSimpleName();
        plugin = PluginManager.getInstance((Activity)context).getPlugin("dlogsdk");
        appContext = context;
    }

    public static DlogBridge getInstance(Context context) {
        if (instance == null) {
            synchronized (DlogBridge.class) {
                if (instance == null) {
                    instance = new DlogBridge(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each value is read from its config or cache singleton at the moment onInit runs, so those
     * must already hold their values.
     */
    public final void onInit() {
        Log.d(tag, "onInit");
        HashMap params = new HashMap();
        params.put("appId", com.ixlavik.mb.android.common.data.GameConfig.getInstance().getGameId());
        params.put("appKey", com.ixlavik.mb.android.common.data.AppConfig.getInstance().getAppKey());
        params.put("channelId", com.ixlavik.mb.android.common.data.SdkConfig.getInstance().getChannelId());
        params.put("deviceId", SkynetCache.getInstance().getNudid());
        params.put("sdkVersion", com.ixlavik.mb.android.common.data.SdkConfig.getInstance().getSdkVersion());
        PluginManager.getInstance((Activity)appContext).invokeMethod(plugin, "initDlogSdk", new Class[]{
                Context.class, HashMap.class
        }, new Object[]{
                appContext.getApplicationContext(), params
        });
    }

    public final void onPlayerLogin(Map<String, String> params) {
        Log.d(tag, "OnPlayerLogin");
        PluginManager.getInstance((Activity)appContext).invokeMethod(plugin, "OnPlayerLogin", new Class[]{
                Context.class, HashMap.class
        }, new Object[]{
                appContext.getApplicationContext(), params
        });
    }

    public final void onPlayerLogout(Map<String, String> params) {
        Log.d(tag, "OnPlayerLogout");
        PluginManager.getInstance((Activity)appContext).invokeMethod(plugin, "OnPlayerLogout", new Class[]{
                Context.class, HashMap.class
        }, new Object[]{
                appContext.getApplicationContext(), params
        });
    }

    public final void onPlayerRegister(Map<String, String> params) {
        Log.d(tag, "OnPlayerRegister");
        PluginManager.getInstance((Activity)appContext).invokeMethod(plugin, "OnPlayerRegister", new Class[]{
                Context.class, HashMap.class
        }, new Object[]{
                appContext.getApplicationContext(), params
        });
    }

    /**
     * This is the one-argument form of CustomEventFlow. The other two methods call the
     * four-argument form.
     */
    public final void customEvent(String eventId) {
        Log.d(tag, "CustomEventFlow");
        PluginManager.getInstance((Activity)appContext).invokeMethod(plugin, "CustomEventFlow", new Class[]{
                String.class
        }, new Object[]{
                eventId
        });
    }

    /**
     * The event id goes first and the label fourth, with empty strings in the two middle
     * positions. For example, ("US02000062", "350") becomes [US02000062, "", "", 350].
     */
    public final void customEventWithLabel(String eventId, String label) {
        Log.d(tag, "CustomEventFlow");
        PluginManager.getInstance((Activity)appContext).invokeMethod(plugin, "CustomEventFlow", new Class[]{
                String.class, String.class, String.class, String.class
        }, new Object[]{
                eventId, "", "", label
        });
    }

    /**
     * All four strings are passed through unchanged, in the same positions that
     * customEventWithLabel fills.
     */
    public final void customEventWithParams(String eventId, String param1, String param2, String param3) {
        Log.d(tag, "CustomEventFlow");
        PluginManager.getInstance((Activity)appContext).invokeMethod(plugin, "CustomEventFlow", new Class[]{
                String.class, String.class, String.class, String.class
        }, new Object[]{
                eventId, param1, param2, param3
        });
    }
}
