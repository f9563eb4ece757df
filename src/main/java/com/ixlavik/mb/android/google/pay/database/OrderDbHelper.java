/*
 * Creates and versions the database file that holds stored orders. onCreate builds one table whose
 * columns come from ColumnNames, with an autoincrement integer key. Raising DB_VERSION triggers
 * onUpgrade, which drops the table and rebuilds it, so every stored row is lost on any version
 * change.
 */
package com.ixlavik.mb.android.google.pay.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class OrderDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "googlepay_orderid.db";

    private static final int DB_VERSION = 1;

    public static final String LOG_TAG = "GooglePaySDK";


    public OrderDbHelper(Context context) {
        // A null cursor factory uses the default cursors.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS makes this harmless when onUpgrade calls it again. SQLite
        // takes the word after each column name as that column's declared type.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + ColumnNames.TABLE_NAME
                + "("
                + ColumnNames.ID
                + " integer primary key autoincrement,"
                + ColumnNames.PACKAGE_NAME
                + " packagename,"
                + ColumnNames.PLAYER_ID
                + " playerId,"
                + ColumnNames.PRODUCT_ID
                + " productId,"
                + ColumnNames.TOKEN
                + " token,"
                + ColumnNames.ORDER_ID
                + " orderId,"
                + ColumnNames.ORDER_TIME
                + " ordertime,"
                + ColumnNames.SUBSCRIBE_ID
                + " subscrid,"
                + ColumnNames.PURCHASE_TIME
                + " purchaseTime,"
                + ColumnNames.SIGN
                + " sign"
                + ")");
        Log.d(LOG_TAG, "SQLiteDatabase create successed ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, whatever the old and new version numbers are.
        db.execSQL("DROP TABLE IF EXISTS "
                + ColumnNames.TABLE_NAME);
        this.onCreate(db);
        Log.d(LOG_TAG, "onUpgrade  updata successed");
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
