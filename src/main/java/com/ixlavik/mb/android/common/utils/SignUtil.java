/*
 * Hashes text with MD5 and writes the 16 digest bytes as 32 upper-case hex characters.
 */
package com.ixlavik.mb.android.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SignUtil {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * MD5 of the UTF-8 text as upper-case hex; null when the digest is unavailable.
     */
    public static String sign(String text) {
        // A null text also fails inside the try, so it returns null as well.
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            char[] hexChars = new char[md.length * 2];
            for (int i = 0; i < md.length; i++) {
                // The byte is sign-extended, but >>> 4 followed by & 0xf keeps only the high
                // nibble: byte 0xA7 gives 'A' here and '7' below.
                hexChars[2 * i] = HEX_DIGITS[md[i] >>> 4 & 0xf];
                hexChars[2 * i + 1] = HEX_DIGITS[md[i] & 0xf];
            }
            return new String(hexChars);
        } catch (Exception e) {
            return null;
        }
    }
}
