/*
 * Empty bean class that only extends ProguardObject and adds no fields or methods.
 */
package com.ixlavik.mb.android.google.pay.bean;

import com.ixlavik.mb.android.common.base.ProguardObject;

public class Glepay extends ProguardObject {
}
