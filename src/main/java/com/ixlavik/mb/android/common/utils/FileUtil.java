/*
 * Reads a whole asset into memory in 1 KB chunks and decodes it once at the end, so a multi-byte
 * character split across chunks still decodes correctly. The stream is closed on every path.
 */
package com.ixlavik.mb.android.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtil {
    /**
     * Reads an asset as UTF-8 text; "" when it is absent or unreadable.
     */
    public static String readFile(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            for (int len; (len = in.read(bytes)) > 0; ) {
                out.write(bytes, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
