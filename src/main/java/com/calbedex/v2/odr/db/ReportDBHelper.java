/*
 * An SQLiteOpenHelper for the report store. The framework calls onCreate the first time the
 * database file is opened. The table has one column for each ReportTask field, with _id as the row
 * id.
 */
package com.calbedex.v2.odr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the report database and creates report_data_table. url, http_request_head and
 * http_request_params hold encrypted text; head and params are null when empty.
 */
public class ReportDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "calbedex_report.db";
	/**
	 * When this rises, the framework calls onUpgrade, which does nothing, so the table keeps its
	 * layout.
	 */
	private static final int DB_VERSION = 1;

	public ReportDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" lets the statement run again on a database that already has the table,
		// without an error.
		db.execSQL("create table if not exists report_data_table ("
				+ "_id integer primary key autoincrement, "
				+ "http_request_head text, "
				+ "http_request_params text, "
				+ "method text, "
				+ "url text, "
				+ "report_count integer)");
	}

	// Version 1 is the only version, so there is nothing to upgrade.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Only removes the table and its rows. Recreating it needs another onCreate(db) call.
	 */
	public void dropTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists report_data_table");
	}
}
