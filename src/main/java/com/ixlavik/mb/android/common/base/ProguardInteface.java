package com.ixlavik.mb.android.common.base;

/**
 * Marker: types that implement it keep their names when the code is shrunk.
 */
public interface ProguardInteface {
}
