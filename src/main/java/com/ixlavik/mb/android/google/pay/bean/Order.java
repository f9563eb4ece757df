/*
 * Holds one order id read from a reply. It has a getter but no setter.
 */
package com.ixlavik.mb.android.google.pay.bean;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * The payments/create result: the server's order id.
 */
public class Order extends ProguardObject {

    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
