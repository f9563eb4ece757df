package com.ixlavik.mb.android.common.utils;

import com.ixlavik.mb.android.common.data.SkynetCache;

public final class ResourceUtil {

    private static int getArray(final String s, final String s2) {
        return getResourceId(s, "array", s2);
    }

    public static int getId(final String s, final String s2) {
        return getResourceId(s, "id", s2);
    }

    public static int getStyle(final String s, final String s2) {
        return getResourceId(s, "style", s2);
    }

    public static int getString(final String s, final String s2) {
        return getResourceId(s, "string", s2);
    }

    private static int getDrawable(final String s, final String s2) {
        return getResourceId(s, "drawable", s2);
    }

    public static int getLayout(final String s, final String s2) {
        return getResourceId(s, "layout", s2);
    }

    /**
     * Looks up by name, type and package. The result is 0 when nothing matches or when the
     * application or its resources cannot be reached, because exceptions are only printed. Callers
     * must treat 0 as not found.
     */
    public static int getResourceId(final String s, final String s2, final String s3) {
        int identifier = 0;
        try {
            identifier = SkynetCache.getInstance().getApplication().getResources()
                    .getIdentifier(s3, s2, s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return identifier;
    }
}
