/*
 * Stand-in for the Facebook SDK's entry class: initialisation state (which LoginManager and
 * AppEventsLogger check), the settings the plugins make (application id, debug and logging, which
 * change nothing here) and the base of the activity request codes (0xFACE, as the SDK's default).
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    /**
     * Only sets the flag here, unlike the SDK, which also reads the application settings when it
     * initialises.
     */
    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The id is ignored here, unlike the SDK, which stores it for getApplicationId.
     */
    public static void setApplicationId(String id) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    public static int getCallbackRequestCodeOffset() {
        return 0xFACE;
    }

    public static void checkInitialized() {
        if (!initialized) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
    }
}
