/*
 * Four getters share one join step and differ only in which AppConfig key supplies the base. The
 * key constants are the setting names that are looked up.
 */
package com.ixlavik.mb.android.common.config;

import com.ixlavik.mb.android.common.data.AppConfig;

/**
 * Server addresses of the SDK. The base URLs are settings of the mb config asset
 * (ixlavik/mb/config.txt), read by ResourceLoader into AppConfig; each getter joins one with an
 * API path.
 */
public class ApiConfig {
    public static final boolean DEBUG = false;

    public static final String KEY_URL = "url";
    public static final String KEY_AUTH_URL = "auth_url";
    public static final String KEY_API_URL = "api_url";
    public static final String KEY_PAYMENT_URL = "payment_url";

    public static String getUrl(String path) {
        return join(KEY_URL, path);
    }

    public static String getAuthUrl(String path) {
        return join(KEY_AUTH_URL, path);
    }

    public static String getApiUrl(String path) {
        return join(KEY_API_URL, path);
    }

    public static String getPaymentUrl(String path) {
        return join(KEY_PAYMENT_URL, path);
    }

    private static String join(String key, String path) {
        String base = AppConfig.getInstance().getValue(key);
        if (base == null) {
            base = "";
        }
        // Exactly one slash is added when the base lacks one: base "api" or "api/" with path
        // "login" both give "api/login". A missing setting gives "/login".
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
