/*
 * A lazily created singleton whose synchronized init starts the Facebook SDK at most once per
 * process, checking the SDK's own flag first.
 */
package com.ixlavik.mb.android.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

/**
 * One-time Facebook SDK initialisation shared by the Facebook plugins. The app id comes from the
 * string resource facebook_app_id. Later calls do nothing, and a failure is only logged, because
 * plugin init runs inside PluginManager's loading and must not throw.
 */
public class FacebookInitializer {

    private static final String TAG = "FacebookInitializer";

    private static FacebookInitializer INSTANCE;

    /**
     * The instance is created on first use, with the class lock guarding its creation.
     */
    public static FacebookInitializer getInstance() {
        if (INSTANCE == null) {
            synchronized (FacebookInitializer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FacebookInitializer();
                }
            }
        }
        return INSTANCE;
    }

    private FacebookInitializer() {

    }

    public synchronized void init(Context context) {
        // The SDK's own flag records a finished init, not a field here, so an init done elsewhere
        // also counts.
        if (FacebookSdk.isInitialized()) {
            return;
        }
        try {
            int resId = context.getResources().getIdentifier("facebook_app_id", "string", context.getPackageName());
            // getIdentifier returns 0 when the app has no facebook_app_id string; in that case no
            // id is set here before sdkInitialize.
            if (resId != 0) {
                FacebookSdk.setApplicationId(context.getString(resId));
            }
            FacebookSdk.sdkInitialize(context);
        } catch (Exception e) {
            Log.e(TAG, "facebook sdk init fail " + e);
        }
    }
}
