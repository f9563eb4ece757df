/*
 * Set-only holder: orderId and identifier have setters but no getters in this class, so its values
 * are not read through it field by field.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * A finished payment: the server order id and the product identifier.
 */
public class PayInfo extends ProguardObject {

    private String orderId;

    private String identifier;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
