/*
 * Looks up Android resource ids by name at run time through the application held by
 * SkynetCache.getInstance(); each typed helper only fixes the type string, such as "layout" or
 * "id", and passes through to getResourceId.
 */
package com.ixlavik.mb.android.common.utils;

import com.ixlavik.mb.android.common.data.SkynetCache;

public final class ResourceUtil {

    private static int getArray(final String packageName, final String name) {
        return getResourceId(packageName, "array", name);
    }

    public static int getId(final String packageName, final String name) {
        return getResourceId(packageName, "id", name);
    }

    public static int getStyle(final String packageName, final String name) {
        return getResourceId(packageName, "style", name);
    }

    public static int getString(final String packageName, final String name) {
        return getResourceId(packageName, "string", name);
    }

    private static int getDrawable(final String packageName, final String name) {
        return getResourceId(packageName, "drawable", name);
    }

    public static int getLayout(final String packageName, final String name) {
        return getResourceId(packageName, "layout", name);
    }

    public static int getResourceId(final String packageName, final String type, final String name) {
        // Starts at 0, which is also what getIdentifier returns for an unknown name, so callers
        // get 0 both when the resource is missing and when the lookup throws.
        int identifier = 0;
        try {
            identifier = SkynetCache.getInstance().getApplication().getResources()
                    .getIdentifier(name, type, packageName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return identifier;
    }
}
