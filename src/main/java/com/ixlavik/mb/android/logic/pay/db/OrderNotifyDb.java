/*
 * Stores pending payment notifications in a local SQLite table so they can be read back and
 * resent. One shared instance, built on the first getInstance call, opens the database through the
 * nested helper. The helper creates a single table holding player id, order id, pay type and a
 * blob of serialized parameters. Every read and write goes through the one writable handle opened
 * in the constructor: rows are added and deleted by order id, queryAll turns each row into an
 * OrderQueryBean, and hasOrder tests whether any row carries a given order id.
 */
package com.ixlavik.mb.android.logic.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixlavik.mb.android.common.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class OrderNotifyDb {

    //单例
    private static final String TAG = "OrderNotifyDb";
    /**
     * Marked volatile so that the double-checked lock in getInstance hands other threads a fully
     * built object.
     */
    private static volatile OrderNotifyDb instance;
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    private OrderNotifyDb(Context context) {
        dbHelper = new OrderNotifyDbHelper(context);
        // Opening the writable database here runs the helper's onCreate on first use, so the table
        // exists before any other method runs; the handle then stays open for the life of the
        // singleton.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Only the context passed on the very first call is used; later calls ignore their argument
     * and return the same object.
     */
    public static OrderNotifyDb getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderNotifyDb.class) {
                if (instance == null) {
                    instance = new OrderNotifyDb(context);
                }
            }
        }
        return instance;
    }

    /**
     * 插入数据库
     */
    public final void insert(ContentValues values) {
        // Columns left out of values are stored as NULL, and order id has no unique constraint, so
        // inserting the same order twice gives two rows.
        database.insert(OrderNotifyDbHelper.TABLE_NAME, null, values);
        Logger.log(TAG, "insert:" + values.toString());
    }

    /**
     * 删除数据库中指定Order的数据
     */
    public final void deleteByOrderId(String orderId) {
        // Removes every row with that order id, so duplicates from repeated inserts all go at
        // once; an id with no rows deletes nothing.
        database.delete(OrderNotifyDbHelper.TABLE_NAME, OrderNotifyDbHelper.COLUMN_ORDER_ID + "=?", new String[]{orderId});
        Logger.log(TAG, "deleteByOrderId:" + orderId);
    }

    /**
     * 查询数据库中的所有Order
     */
    public final ArrayList<OrderQueryBean> queryAll() {
        // With no selection and no ordering, every row is read in SQLite's default order; an empty
        // table skips the loop and returns an empty list.
        Cursor cursor = database.query(OrderNotifyDbHelper.TABLE_NAME, new String[]{OrderNotifyDbHelper.COLUMN_PLAYER_ID, OrderNotifyDbHelper.COLUMN_ORDER_ID, OrderNotifyDbHelper.COLUMN_PAY_TYPE, OrderNotifyDbHelper.COLUMN_PAY_PARAMS}, null, null, null, null, null);
        ArrayList<OrderQueryBean> list = new ArrayList<OrderQueryBean>();
        for (; cursor.moveToNext(); ) {
            // Columns are found by name, so the order of the projection array does not affect
            // which value lands in which field.
            String player_id = cursor.getString(cursor.getColumnIndex(OrderNotifyDbHelper.COLUMN_PLAYER_ID));
            String order_id = cursor.getString(cursor.getColumnIndex(OrderNotifyDbHelper.COLUMN_ORDER_ID));
            String pay_type = cursor.getString(cursor.getColumnIndex(OrderNotifyDbHelper.COLUMN_PAY_TYPE));
            // The bytes come back exactly as the caller stored them; decoding them is left to
            // whoever reads the bean.
            byte[] pay_params = cursor.getBlob(cursor.getColumnIndex(OrderNotifyDbHelper.COLUMN_PAY_PARAMS));
            OrderQueryBean orderQueryBean = new OrderQueryBean(player_id, order_id, pay_type, pay_params);
            list.add(orderQueryBean);
            Logger.log(TAG, "查询结果：" + orderQueryBean.toString());
        }
        cursor.close();
        return list;
    }

    /**
     * 判断数据库中是否存在某Order
     */
    public final boolean hasOrder(String orderId) {
        // Selects the rows whose order id equals the argument; the first moveToNext on a new
        // cursor returns true exactly when at least one row matched.
        Cursor cursor = database.query(OrderNotifyDbHelper.TABLE_NAME, new String[]{OrderNotifyDbHelper.COLUMN_PLAYER_ID, OrderNotifyDbHelper.COLUMN_ORDER_ID, OrderNotifyDbHelper.COLUMN_PAY_TYPE, OrderNotifyDbHelper.COLUMN_PAY_PARAMS}, OrderNotifyDbHelper.COLUMN_ORDER_ID + "=?", new String[]{orderId}, null, null, null);
        Logger.log(TAG, "query:" + cursor.toString());
        boolean isHasOrders;
        if (cursor.moveToNext()) {
            isHasOrders = true;
            Logger.log(TAG, "查询出有记录");
        } else {
            isHasOrders = false;
            Logger.log(TAG, "查询出没有记录");
        }
        cursor.close();
        return isHasOrders;
    }

    /**
     * Read-only snapshot of one table row: the public constructor fills all four fields and the
     * setters are private, so outside code can only read. Being an inner class, it needs an
     * enclosing OrderNotifyDb instance to be created.
     */
    public final class OrderQueryBean {

        private String playerId;

        private String orderId;

        private String payType;

        private byte[] payParams;

        private OrderQueryBean() {
        }

        public OrderQueryBean(String playerId, String orderId, String payType, byte[] payParams) {
            this.playerId = playerId;
            this.orderId = orderId;
            this.payType = payType;
            this.payParams = payParams;
        }

        public final String getPlayerId() {
            return playerId;
        }

        private void setPlayerId(String player_id) {
            this.playerId = player_id;
        }

        public final String getOrderId() {
            return orderId;
        }

        private void setOrderId(String order_id) {
            this.orderId = order_id;
        }

        public final String getPayType() {
            return payType;
        }

        private void setPayType(String pay_type) {
            this.payType = pay_type;
        }

        /**
         * Returns the held array itself, so a caller that changes its bytes changes what later
         * reads of this bean see.
         */
        public final byte[] getPayParams() {
            return payParams;
        }

        private void setPayParams(byte[] pay_params) {
            this.payParams = pay_params;
        }

        @Override
        public final String toString() {
            // Arrays.toString prints each byte as a signed number, so a logged bean shows the
            // parameters as a list of numbers.
            return "OrderQueryBean{" +
                    "playerId='" + playerId + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", payType='" + payType + '\'' +
                    ", payParams=" + Arrays.toString(payParams) +
                    '}';
        }
    }

    /**
     * Defines the schema. On a fresh install onCreate builds the table with an autoincrement _id
     * and the four data columns. DB_VERSION is 1 and onUpgrade has an empty body, so raising the
     * version would leave an existing table unchanged.
     */
    public final class OrderNotifyDbHelper extends SQLiteOpenHelper {

        //所属类，Tag
        public static final String TAG = "OrderNofityDbHelper";

        //数据库名称、版本
        public static final String DB_NAME = "order_notify.db";
        private static final int DB_VERSION = 1;

        //表名，字段名
        public static final String TABLE_NAME = "playerid_paytype_payparams";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_PLAYER_ID = "playerid";
        public static final String COLUMN_ORDER_ID = "orderid";
        public static final String COLUMN_PAY_TYPE = "paytype";
        public static final String COLUMN_PAY_PARAMS = "payparams";

        public OrderNotifyDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase sqLiteDatabase) {
            // IF NOT EXISTS keeps the statement harmless if the table is already there; payparams
            // is a blob, so the serialized bytes are stored without any text encoding.
            String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key autoincrement," + COLUMN_PLAYER_ID + " varchar(128)," + COLUMN_ORDER_ID + " varchar(128)," + COLUMN_PAY_TYPE + " varchar(128)," + COLUMN_PAY_PARAMS + " blob)";
            sqLiteDatabase.execSQL(CREATE_SQL);
            Log.i(TAG, "SQLiteDatabase create successed ");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }

        @Override
        public final synchronized void close() {
            super.close();
        }

        @Override
        public final void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }
}
