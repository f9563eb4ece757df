package com.ixlavik.mb.android.common.base;

import java.io.Serializable;

/**
 * Marker base of the beans that Gson fills; it declares no field, so it adds no JSON key.
 */
public class ProguardObject implements Serializable {
}
