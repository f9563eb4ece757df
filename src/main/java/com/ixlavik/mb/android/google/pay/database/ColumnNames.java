/*
 * Table and column names for the stored-order SQLite table; the strings match the keys
 * GooglePayManager puts in its purchase-result map.
 */
package com.ixlavik.mb.android.google.pay.database;

public final class ColumnNames {
    public static final String TABLE_NAME = "table_orderID";
    public static final String ID 	= "_id";
    public static final String PLAYER_ID = "playerId";
    public static final String PACKAGE_NAME = "packageName";
    public static final String PRODUCT_ID = "productId";
    public static final String TOKEN = "token";
    public static final String ORDER_ID = "orderId";
    /**
     * Its value is "orderId_time", so it does not match the constant's name.
     */
    public static final String ORDER_TIME = "orderId_time";
    public static final String SUBSCRIBE_ID = "subscrid";
    public static final String PURCHASE_TIME = "purchaseTime";
    public static final String SIGN = "sign";

}
