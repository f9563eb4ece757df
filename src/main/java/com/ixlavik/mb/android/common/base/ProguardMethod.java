package com.ixlavik.mb.android.common.base;

/**
 * Marker: classes that implement it keep their method names when the code is shrunk.
 */
public interface ProguardMethod {
}
