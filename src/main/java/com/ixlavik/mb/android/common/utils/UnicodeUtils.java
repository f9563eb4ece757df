package com.ixlavik.mb.android.common.utils;

/**
 * Turns each backslash, letter u and four hex digits into one char. For example, hex 0041 becomes
 * 'A'. All other characters are copied unchanged.
 */
public final class UnicodeUtils {

    /**
     * unicode to string
     *
     * @param source
     * @return
     */

    public static String unescape(String source) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int len = source.length();
        while (i < len) {
            // The i < len - 5 check keeps the marker and its four digits inside the string; a
            // marker nearer the end is copied unchanged.
            if (i < len - 5 && "\\u".equals(source.substring(i, i + 2))) {
                String code = source.substring(i + 2, i + 6);
                sb.append((char) Integer.parseInt(code, 16));  //16进制parse整形字符串。
                i += 6;
            } else {
                sb.append(source.charAt(i));
                i += 1;
            }
        }
        return sb.toString();
    }
}
