/*
 * Wraps the order table in a database opened writable in the constructor. All four operations run
 * against ColumnNames.TABLE_NAME and log before they run.
 */
package com.ixlavik.mb.android.google.pay.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class OrderDao {
    private Context context;
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    public OrderDao(Context context) {
        this.context = context;
        this.dbHelper = new OrderDbHelper(this.context);
        // Opening at construction lets OrderDbHelper.onCreate build the table on first use, before
        // any insert or query.
        this.database = this.dbHelper.getWritableDatabase();
    }

    private void reopen() {
        this.dbHelper = new OrderDbHelper(this.context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    public void insert(ContentValues values) {

        Log.d("GooglePaySDK", "insert data");

        // SQLiteDatabase.insert returns the new row id, or -1 on error; it is only logged, so the
        // caller never sees a failed insert.
        long rowId = this.database.insert(ColumnNames.TABLE_NAME, null, values);

        Log.d("GooglePaySDK", String.valueOf(rowId));
    }

    private void update(ContentValues values, String whereClause, String[] whereArgs) {

        Log.d("GooglePaySDK", "updata data");

        this.database.update(ColumnNames.TABLE_NAME, values, whereClause, whereArgs);
    }

    public void delete(String whereClause, String[] whereArgs) {
        Log.d("GooglePaySDK", "delete data");

        long rowCount = this.database.delete(ColumnNames.TABLE_NAME, whereClause, null);

        Log.d("GooglePaySDK", String.valueOf(rowCount));
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy) {

        Log.d("GooglePaySDK", "query data");

        // The caller owns the returned Cursor and must close it.
        return this.database.query(ColumnNames.TABLE_NAME, null, selection, selectionArgs, null, null, null);
    }

    private void close() {

        this.database.close();
    }
}
