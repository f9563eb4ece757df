/*
 * Null-safe equality, and boxing of primitive arrays into new wrapper arrays of the same length.
 */
package com.ixlavik.mb.android.common.utils;

public class ObjectUtils {
    public static boolean equals(Object a, Object b) {
        // Two nulls are equal; otherwise the equals of a decides.
        return a == null ? b == null : a.equals(b);
    }

    public static Long[] box(long[] values) {
        // A null array gives null, not an empty array.
        if (values == null) {
            return null;
        }
        Long[] result = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    public static Integer[] box(int[] values) {
        if (values == null) {
            return null;
        }
        Integer[] result = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }
}
