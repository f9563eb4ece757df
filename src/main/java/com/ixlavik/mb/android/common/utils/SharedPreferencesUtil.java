/*
 * Stores small values in one SharedPreferences file held in a static field, so every static get
 * and put uses the instance opened by the most recent init() on any SharedPreferencesUtil object.
 * Callers must construct the class with a Context and then call init(); until then each getter
 * returns its default and each put, remove, clear or listener call does nothing. Writes go through
 * apply(). Objects are stored as Gson JSON through the same string methods, using the Gson that
 * the constructor creates.
 */
package com.ixlavik.mb.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences工具类
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public final class SharedPreferencesUtil {
	
	/*登陆 token*/
    public static final String KEY_ACCESS_TOKEN = "access_token";
    /*登陆 token secret*/
    public static final String KEY_TOKEN_SECRET = "token_secret";
    /**
     * 第一次安装应用判断
     */
    public static final String KEY_IS_FIRST = "key_is_frist";
    /**
     * 上一次登录的类型
     */
    public static final String KEY_LAST_LOGIN_TYPE = "key_last_login_type";
    /**
     * 首次获取的UDID
     */
    public static final String KEY_FIRST_UDID = "key_first_udid";

    // Sentinel for "no mode chosen"; -1 is not one of the Context mode constants, so init()
    // replaces it with MODE_PRIVATE.
    private static int DEFAULT_MODE = -1;
    //SharedPreferences存储配置
    private String preferenceName = "ixlavik.mb.sdk";
    // Kept only for init(), which opens the preferences file through it.
    private Context context;
    private int mode;
    // Static and shared by every instance and every static accessor; null until init() runs with a
    // non-null context, which is why each accessor checks it first.
    private static SharedPreferences sharedPreferences;
    // Also static: each new instance replaces it with a fresh Gson, which putObject and getObject
    // use.
    private static Gson gson;

    // Only stores the context and resets the mode; the preferences file is not opened until
    // init().
    public SharedPreferencesUtil(Context context) {
        this.context = context;
        SharedPreferencesUtil.gson = new Gson();
        this.mode = DEFAULT_MODE;
    }

    private SharedPreferencesUtil setMode(int mode) {
        this.mode = mode;
        return this;
    }
    
    /**
     * 初始化SharedPreferences
     */
    public void init() {
        if (context != null) {
            // preferenceName starts as "ixlavik.mb.sdk", so the package-name fallback applies only
            // once the name has become empty.
            if (preferenceName.isEmpty()) {
                preferenceName = context.getPackageName();
            }
            int mode = Context.MODE_PRIVATE;
            // Any mode other than MODE_PRIVATE, MODE_WORLD_READABLE or MODE_WORLD_WRITEABLE,
            // including the -1 sentinel, becomes MODE_PRIVATE; e.g. a mode of 5 is replaced by 0.
            if (this.mode == DEFAULT_MODE || (this.mode != Context.MODE_PRIVATE && this.mode != Context.MODE_WORLD_READABLE && this.mode != Context.MODE_WORLD_WRITEABLE)) {
                this.mode = mode;
            }
            // Overwrites the static field, so a later init() with another context or file name
            // redirects every static accessor to that file.
            sharedPreferences = context.getSharedPreferences(preferenceName, this.mode);
        }
    }

    /**
     * 从SharedPreferences存储中读取字符串
     *
     * @param key          字符串key
     * @param defaultValue 默认值
     * @return string
     */
    private static String getString(String key, String defaultValue) {
        // Returns defaultValue both before init() and when the key is absent.
        return sharedPreferences != null ? sharedPreferences.getString(key, defaultValue) : defaultValue;
    }

    public static String getString(String key) {
        // A missing key or an uninitialised store gives the empty string rather than null.
        return sharedPreferences != null ? sharedPreferences.getString(key, "") : "";
    }

    public static void putString(String key, String string) {
        if (sharedPreferences != null) {
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // read straight after this put sees the new value.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, string);
            editor.apply();
        }
    }

    private static Set<String> getStringSet(String key, Set<String> defaultValue) {
        return sharedPreferences != null ? sharedPreferences.getStringSet(key, defaultValue) : defaultValue;
    }

    private static Set<String> getStringSet(String key) {
        // A fresh empty set on each call, so a caller changing it does not alter later defaults.
        Set<String> defaultSet = new HashSet<String>();
        return sharedPreferences != null ? sharedPreferences.getStringSet(key, defaultSet) : defaultSet;
    }

    private static void putStringSet(String key, Set<String> set) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(key, set);
            editor.apply();
        }
    }

    public static int getInt(String key, int defaultValue) {
        return sharedPreferences != null ? sharedPreferences.getInt(key, defaultValue) : defaultValue;
    }

    private static int getIntValue(String key) {
        // A missing key or an uninitialised store reads as 0.
        return getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    private static float getFloat(String key, float defaultValue) {
        return sharedPreferences != null ? sharedPreferences.getFloat(key, defaultValue) : defaultValue;
    }

    private static float getFloat(String key) {
        return sharedPreferences != null ? sharedPreferences.getFloat(key, 0) : 0;
    }

    private static void putFloat(String key, float value) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    private static long getLong(String key, long defaultValue) {
        return sharedPreferences != null ? sharedPreferences.getLong(key, defaultValue) : defaultValue;
    }

    private static long getLong(String key) {
        return sharedPreferences != null ? sharedPreferences.getLong(key, 0) : 0;
    }

    private static void putLong(String key, long value) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences != null ? sharedPreferences.getBoolean(key, defaultValue) : defaultValue;
    }

    private static boolean getBooleanValue(String key) {
        return getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    private static boolean putDouble(String key, final double value) {
        // 此方法永不返回
        while (true) {
        }
    }

    private static void putObject(String key, Object object) {
        // A null object is skipped rather than stored, and nothing is written before a constructor
        // has created gson.
        if (gson != null && object != null) {
            putString(key, gson.toJson(object));
        }
    }

    private static <T> T getObject(String key, Class<T> clazz) {
        if (sharedPreferences != null && gson != null) {
            // A missing key yields "" here, which Gson parses to null, so an absent entry returns
            // null instead of throwing.
            String json = getString(key);
            return gson.fromJson(json, clazz);
        }
        // Also null when init() has not run.
        return null;
    }

    private static void remove(String key) {
        if (sharedPreferences != null) {
            sharedPreferences.edit().remove(key).apply();
        }
    }

    private static void clear() {
        if (sharedPreferences != null) {
            // Removes every key in this preferences file, such as the login token kept under
            // KEY_ACCESS_TOKEN.
            sharedPreferences.edit().clear().apply();
        }
    }

    private static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (sharedPreferences != null) {
            // The listener is attached to whichever preferences instance init() last opened; a
            // later init() that opens another file leaves it on the old instance.
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    private static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }
}
