/*
 * Stateless static helpers for a locale tag, a 13-digit millisecond timestamp, a query-string
 * parser into a reverse-sorted map, reading or copying streams into memory or a file, and hex MD5
 * digests.
 */
package com.ixlavik.mb.android.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class CommonUtils {
    private static final String LANG_ZH_CN = "zh_CN";
    private static final String LANG_ZH_TW = "zh_TW";
    private static final String LANG_EN_US = "en_US";
    private static final int LENGTH13 = 13;
    private static final int BUF_SIZE = 4096;
    private static final int COPY_BUF_SIZE = 16384;

    /**
     * Any Chinese language gives zh_CN only when the country is China, and zh_TW for any other
     * country (zh_HK gives zh_TW). English in any country gives en_US, and every other language
     * falls back to zh_CN (fr_FR gives zh_CN).
     */
    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String language = locale.getLanguage();
        String localeTag = LANG_ZH_CN;
        if (Locale.CHINESE.getLanguage().equals(language)) {
            if (Locale.CHINA.getCountry().equals(country)) {
                localeTag = LANG_ZH_CN;
            } else {
                localeTag = LANG_ZH_TW;
            }
        } else if (Locale.ENGLISH.getLanguage().equals(language)) {
            localeTag = LANG_EN_US;
        } else {
        	localeTag = LANG_ZH_CN;
        }
        return localeTag;
    }

    /**
     * Every "&"-separated pair needs a non-empty value after "=", since "a" or "a=" leaves pair[1]
     * out of bounds. "a=b=c" stores only "b", a repeated key keeps its last value, and an empty
     * string gives an empty map.
     */
    private static Map<String, String> parseParams(String params) {
        // keys are kept in descending order
        Map<String, String> map = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj2.compareTo(obj1);
            }
        });

        // This guard is needed because "".split("=") yields [""], which has no index 1.
        if (params.length() > 0){
            // split drops trailing empty pieces, so "a=1&" parses the same as "a=1".
            String[] ary = params.split("&");
            for(String param : ary){
                String[] pair = param.split("=");
                map.put(pair[0], pair[1]);
            }
        }

        return map;
    }

    /**
     * Pads a shorter clock value with zeros on the right, so "12345" becomes "1234500000000", and
     * cuts a longer one to its last 13 digits. The result is therefore always 13 characters.
     */
    public static String getTimestamp13() {
        StringBuilder sb = new StringBuilder();
        String str = String.valueOf(System.currentTimeMillis());
        int len = str.length();
        if (len < LENGTH13) {
            sb.append(str);
            for (int i = 0; i < (LENGTH13 - len); i++) {
                sb.append(0);
            }
        } else if (len == LENGTH13) {
            sb.append(str);
        } else if (len > LENGTH13) {
            sb.append(str.substring(len - LENGTH13));
        }

        return sb.toString();
    }

    /**
     * Stops at the first read that returns zero or -1, and leaves the input stream open for the
     * caller.
     */
    private static byte[] readBytes(final InputStream is) throws IOException {
        int length;
        byte[] tmpBuff = new byte[BUF_SIZE];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((length = is.read(tmpBuff)) > 0) {
            baos.write(tmpBuff, 0, length);
        }
        baos.close();

        return baos.toByteArray();
    }

    /**
     * path must have a parent, since getParentFile is dereferenced. Missing directories are
     * created first, then the file is overwritten with the whole stream.
     */
    private static void writeToFile(final InputStream in, final String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        copyStream(in, new FileOutputStream(file));
    }

    private static void copyStream(final InputStream in, final OutputStream out)
            throws IOException {
        byte[] tmpBuff = new byte[COPY_BUF_SIZE];
        int length;

        try {
            while ((length = in.read(tmpBuff)) > 0) {
                out.write(tmpBuff, 0, length);
            }
        } finally {
            // Closes the output stream, also after a failed read or write, but not the input stream.
            out.close();
        }
    }

    /**
     * Returns 32 lowercase hex characters, or null when no MD5 provider exists. text is encoded
     * with the platform default charset before hashing.
     */
    private static String md5(final String text) {
        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        byte[] bytes = msgDigest.digest(text.getBytes());
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps the signed byte to 0..255, so byte -1 becomes 255 and then "ff" instead
            // of a negative form.
            int tmp = bytes[i] & 0xff;
            String str = Integer.toHexString(tmp);
            // Values below 16 get a leading zero, so 10 becomes "0a" and each byte adds exactly
            // two characters.
            if (str.length() == 1) {
                strBuf.append("0").append(str);
            } else {
                strBuf.append(str);
            }
        }

        return strBuf.toString();
    }
}
