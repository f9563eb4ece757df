/*
 * Static wrappers over android.util.Log, one per level; d and debug both log at debug level. Each
 * picks its tag and text through tagOf and textOf.
 */
package com.ixlavik.mb.android.common.utils;

import android.util.Log;

/**
 * Log helper. The first argument is a tag, or a format with %s that the second fills in.
 */
public class Logger {
    private static final String TAG = "ixlavik";

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tagOf(tag), textOf(tag, msg));
    }

    public static void log(String tag, String msg) {
        Log.v(tagOf(tag), textOf(tag, msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tagOf(tag), textOf(tag, msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tagOf(tag), textOf(tag, msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tagOf(tag), textOf(tag, msg));
    }

    private static String tagOf(String tag) {
        // For example, debug("user %s", "42") logs tag "ixlavik" with text "user 42", while
        // debug("Net", null) logs tag "Net" with text "null". Every %s takes the same msg.
        return tag != null && tag.contains("%s") ? TAG : tag;
    }

    private static String textOf(String tag, String msg) {
        return tag != null && tag.contains("%s") ? tag.replace("%s", String.valueOf(msg)) : String.valueOf(msg);
    }
}
