/*
 * Stand-in for the Facebook SDK's app-event logger. It sends nothing: it records every activation
 * and every event it is told (name and parameters) in LOGGED, in order, for a test or a start to
 * read.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    /** One recorded call. */
    public static final class Logged {
        public final String name;
        public final Bundle params;

        Logged(String name, Bundle params) {
            this.name = name;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }
    }

    public static final String ACTIVATED_APP = "fb_mobile_activate_app";
    public static final String PURCHASED = "fb_mobile_purchase";
    public static final List<Logged> LOGGED = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        FacebookSdk.checkInitialized();
        LOGGED.add(new Logged(ACTIVATED_APP, null));
    }

    public static AppEventsLogger newLogger(Context context) {
        FacebookSdk.checkInitialized();
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        LOGGED.add(new Logged(eventName, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        // The amount and currency are dropped here, so LOGGED holds only the parameters, unlike
        // the SDK, which logs the amount as the purchase value and the currency as a parameter.
        LOGGED.add(new Logged(PURCHASED, parameters));
    }
}
