/*
 * Read-only store product. The price is kept as a display string rather than a number, and
 * price_currency_code holds its currency separately.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * A store product as its details JSON gives it.
 */
public class ProductInfo extends ProguardObject {

    private String title;

    /**
     * The formatted price, such as "US$0.99".
     */
    private String price;

    private String price_currency_code;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }
}
