/*
 * Stand-in for the AppsFlyer SDK. It sends nothing: it takes its settings and the start of tracking
 * without effect, and records every event with its values for a test or a start to read.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    /** One recorded event. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }
    }

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public final List<Event> events = new CopyOnWriteArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setAndroidIdData(String id) {
    }

    public void startTracking(Application application, String key) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues));
    }
}
