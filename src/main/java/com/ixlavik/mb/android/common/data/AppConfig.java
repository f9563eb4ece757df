/*
 * Holds app-level string settings in a process-wide singleton that load fills from a key/value map
 * and that getters read by key. ResourceLoader fills it from an asset when it is constructed;
 * until then every getter returns null.
 */
package com.ixlavik.mb.android.common.data;

import java.util.HashMap;

public class AppConfig {
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_APP_SECRET = "app_secret";

    private static AppConfig instance;
    HashMap<String, String> values = new HashMap<String, String>();

    private AppConfig() {
        super();
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public final String getAppKey() {
        return this.getValue(KEY_APP_KEY);
    }

    public final String getAppSecret() {
        return this.getValue(KEY_APP_SECRET);
    }

    public String getValue(String key) {
        return this.values.get(key);
    }

    /**
     * A null map is ignored, and keys already present are overwritten by later loads.
     */
    public final void load(HashMap<String, String> map) {
        if (map != null) {
            this.values.putAll(map);
        }
    }
}
