/*
 * Sends Facebook event calls to the plugin registered as "facebook_event" through PluginManager,
 * naming each plugin method and its argument types. A single shared instance keeps the plugin and
 * the activity from its first creation. logEvent picks one of four private senders from the event
 * type and takes each sender's arguments from the params map. Registration and purchase events
 * have their own public methods.
 */
package com.ixlavik.mb.android.logic.thirdparty;

import android.app.Activity;
import android.os.Bundle;

import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.logic.config.FbEventType;
import com.ixlavik.mb.android.logic.plugin.PluginManager;

import java.util.HashMap;

public class FacebookEventBridge {
    private String tag;
    private Plugin plugin;
    private Activity activity;
    private static FacebookEventBridge instance = null;

    /**
     * The activity is kept and used for every later PluginManager lookup. Activities passed to
     * later getInstance calls are ignored.
     */
    private FacebookEventBridge(Activity activity) {
        tag = getClass().getSimpleName();
        plugin = PluginManager.getInstance(activity).getPlugin("facebook_event");
        this.activity = activity;
    }

    public static FacebookEventBridge getInstance(Activity activity) {
        if (instance == null) {
            synchronized (FacebookEventBridge.class) {
                if (instance == null) {
                    instance = new FacebookEventBridge(activity);
                }
            }
        }
        return instance;
    }

    /**
     * EVENT_CUSTOM forwards the name and the whole map. EVENT_ACHIEVED_LEVEL uses neither the name
     * nor the map. The tutorial and achievement cases read their keys from params, so params must
     * not be null for them, and a missing key is passed on as null. A type with no case here makes
     * no call.
     */
    public final void logEvent(FbEventType type, String eventName, HashMap<String, String> params){
        switch (type) {
            case EVENT_CUSTOM:
                logCustomEvent(eventName, params);
                break;
            case EVENT_ACHIEVED_LEVEL:
                logAchievedLevel();
                break;
            case EVENT_COMLETED_TUTORIAL:
                String contentType = params.get("contentType");
                String contentId = params.get("contentId");
                logCompletedTutorial(contentType, contentId);
                break;
            case EVENT_UNLOCKED_ACHIEVEMENT:
                String description = params.get("description");
                logUnlockedAchievement(description);
                break;
        }
    }

    public final void logRegistration(String methodName) {
        Logger.debug(tag, "registration:" + methodName);
        PluginManager.getInstance(activity).invokeMethod(plugin, "registration", new Class[]{
                String.class
        }, new Object[]{
                methodName
        });
    }

    private void logCustomEvent(String eventName, HashMap<String, String> params) {
        Logger.debug(tag, "custom");
        PluginManager.getInstance(activity).invokeMethod(plugin, "logCustomEvent", new Class[]{
                String.class, HashMap.class
        }, new Object[]{
                eventName, params
        });
    }

    /**
     * The empty type and value arrays select the plugin method that takes no parameters.
     */
    private void logAchievedLevel() {
        Logger.debug(tag, "achievedLevel");
        PluginManager.getInstance(activity).invokeMethod(plugin, "achievedLevel",
                new Class[0], new Object[0]);
    }

    /**
     * The bundle must not be null, since toString is called on it for the debug log before it is
     * forwarded.
     */
    public final void logPurchase(Bundle bundle) {
        Logger.debug(tag, "purchasedEvent:" + bundle.toString());
        PluginManager.getInstance(activity).invokeMethod(plugin, "logPurchasedEvent", new Class[]{
                Bundle.class
        }, new Object[]{
                bundle
        });
    }

    private void logCompletedTutorial(String contentType, String contentId) {
        Logger.debug(tag, "comletedTutorial");
        PluginManager.getInstance(activity).invokeMethod(plugin, "comletedTutorial", new Class[]{
                String.class, String.class
        }, new Object[]{
                contentType, contentId
        });
    }

    private void logUnlockedAchievement(String description) {
        Logger.debug(tag, "comletedTutorial");
        PluginManager.getInstance(activity).invokeMethod(plugin, "unlockedAchievement", new Class[]{
                String.class
        }, new Object[]{
                description
        });
    }
}
