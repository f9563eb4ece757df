/*
 * Forwards two advertising calls to the plugin registered as "advertisingsdk", calling each plugin
 * method by name through PluginManager with the activity as its only argument. A single shared
 * instance looks up the plugin once, when it is first created.
 */
package com.ixlavik.mb.android.logic.thirdparty;

import android.app.Activity;
import android.util.Log;

import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.logic.plugin.PluginManager;

public class AdvertisingBridge {
    private String tag;
    private Plugin plugin;
    private static AdvertisingBridge instance = null;

    private AdvertisingBridge(Activity activity) {
        tag = getClass().getSimpleName();
        // The plugin is looked up with the activity from the first getInstance call. Activities
        // passed in later calls are ignored.
        plugin = PluginManager.getInstance(activity).getPlugin("advertisingsdk");
    }

    public static AdvertisingBridge getInstance(Activity activity) {
        if (instance == null) {
            synchronized (AdvertisingBridge.class) {
                if (instance == null) {
                    instance = new AdvertisingBridge(activity);
                }
            }
        }
        return instance;
    }

    /**
     * The activity given here is passed to the plugin method. It can differ from the one used to
     * create the instance.
     */
    public final void openAdvertising(Activity activity){
        Log.d(tag, "AdvertisingOpen: start ");
        PluginManager.getInstance(activity).invokeMethod(plugin, "AdvertisingOpen",
                new Class[]{Activity.class},
                new Object[]{activity});
    }

    public final void registerAdvertising(Activity activity){
        Log.d(tag, "AdvertisingRegist: start ");
        PluginManager.getInstance(activity).invokeMethod(plugin, "AdvertisingRegist",
                new Class[]{Activity.class},
                new Object[]{activity});
    }
}
