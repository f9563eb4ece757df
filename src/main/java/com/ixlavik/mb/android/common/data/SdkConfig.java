/*
 * Process-wide singleton holding SDK settings such as channel id and SDK version, filled by load
 * and read by key. ResourceLoader loads it from an asset, and SkynetCache writes both values into
 * its user agent, where a value never loaded shows as the text "null".
 */
package com.ixlavik.mb.android.common.data;

import java.util.HashMap;

public class SdkConfig {
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_SDK_VERSION = "sdk_version";

    private static SdkConfig instance;
    HashMap<String, String> values = new HashMap<String, String>();

    private SdkConfig() {
        super();
    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }

    public final String getSdkVersion() {
        return this.getValue(KEY_SDK_VERSION);
    }

    public final String getChannelId() {
        return this.getValue(KEY_CHANNEL_ID);
    }

    private String getValue(String key) {
        return this.values.get(key);
    }

    /**
     * A null map is ignored; an empty one leaves earlier values in place.
     */
    public final void load(HashMap<String, String> map) {
        if (map != null) {
            this.values.putAll(map);
        }
    }
}
