/*
 * isEncoded tells a Base64 body from other text, and decode turns such a body back into UTF-8
 * text.
 */
package com.ixlavik.mb.android.common.utils;

import com.ixlavik.mb.android.common.net.codec.binary.base64.Base64Codec;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * A reply body that the server sends Base64-encoded instead of as plain JSON.
 */
public class TextCodec {
    private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/\\r\\n]+={0,2}$");

    public static boolean isEncoded(String text) {
        // The empty check runs before trim, but whitespace-only text trims to "" and fails the
        // pattern, which needs at least one character. A JSON body fails on its '{'.
        return text != null && !text.isEmpty() && BASE64.matcher(text.trim()).matches();
    }

    public static String decode(String text) {
        return new String(new Base64Codec().decode(text.trim()), StandardCharsets.UTF_8);
    }
}
