/*
 * Keeps pending report tasks in the SQLite table "report_data_table" and reads them back in
 * batches. Call initialize before any other method: it creates the helper and a HandlerThread
 * whose handler runs the asyn* methods one at a time, in posting order, while the Syn/syn methods
 * run on the caller's thread. Every database access on either path holds the same ReentrantLock,
 * so queued and direct operations do not overlap. The url is always encrypted with CryptUtils on
 * insert, headers and params when present, and all three are decrypted on query; method and
 * report_count stay plain. Queries deliver at most 10 rows per call through QueryResult, and
 * deletes and updates target the _id held in the task.
 */
package com.calbedex.v2.odr.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.odr.bean.ReportTask;
import com.calbedex.v2.odr.utils.CryptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServiceDB {
	/**
	 * Bound to the worker thread's looper; null until initialize, in which case stop returns at
	 * once.
	 */
	private Handler dbOperateHandler;
	ReportDBHelper dbHelper;
	/**
	 * Each operation opens and then closes the database, so the lock keeps one thread from closing
	 * the handle while another is still using it.
	 */
	private Lock lock = new ReentrantLock();

	private static final String TAG = "SkynetReport_ServiceDB";

	public void initialize(Context context) {
		lock.lock();
		this.dbHelper = new ReportDBHelper(context);
		HandlerThread dbOperateThread = new HandlerThread("db_operate_thread");
		dbOperateThread.start();
		this.dbOperateHandler = new Handler(dbOperateThread.getLooper());
		lock.unlock();
	}

	/**
	 * Posts the insert to the worker thread, so reportObj is read when the task runs, not when it
	 * is posted. The new row id is not written back into reportObj.
	 */
	public void asynInsert(ReportTask reportObj) {
		Runnable insertTask = new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db;
				try {
					ServiceDB.this.lock.lock();
					db = ServiceDB.this.dbHelper.getWritableDatabase();
					if (db != null && db.isOpen()) {
						try {
							ContentValues cv = new ContentValues();
							String httpRequestParams = reportObj.getRequestParams();
							// A null or empty value leaves the column out of the insert.
							if (!TextUtils.isEmpty(httpRequestParams)) {
								cv.put("http_request_params", new CryptUtils(ServiceDB.this.getCryptText()).encrypt(httpRequestParams));
							}
							String httpRequestHead = reportObj.getRequestHead();
							if (!TextUtils.isEmpty(httpRequestHead)) {
								cv.put("http_request_head", new CryptUtils(ServiceDB.this.getCryptText()).encrypt(httpRequestHead));
							}
							cv.put("method", reportObj.getMethod());
							String url = reportObj.getUrl();
                            // The url is encrypted even when empty, unlike headers and params.
                            cv.put("url", new CryptUtils(ServiceDB.this.getCryptText()).encrypt(url));
							// Counts this store as one attempt: a task arriving with reportCount 0
							// is saved with 1, and the object keeps the new count.
							reportObj.reportCount = reportObj.reportCount + 1;
							cv.put("report_count", reportObj.reportCount);
							db.insert("report_data_table", null, cv);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Closed even when the inner insert threw, because the inner catch
						// swallows the error.
						db.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ServiceDB.this.lock.unlock();
				}
			}
		};
		this.dbOperateHandler.post(insertTask);
	}

	/**
	 * Runs on the caller's thread and stores reportCount unchanged. It writes the new row id back
	 * with setRecordId, so a later update or delete can find the row.
	 */
	public void insertSyn(ReportTask reportObj) {
		SQLiteDatabase db;
		try {
			this.lock.lock();
			db = this.dbHelper.getWritableDatabase();
			if (db != null && db.isOpen()) {
				ContentValues cv = new ContentValues();
				String httpRequestParams = reportObj.getRequestParams();
				if (!TextUtils.isEmpty(httpRequestParams)) {
					cv.put("http_request_params", new CryptUtils(ServiceDB.this.getCryptText()).encrypt(httpRequestParams));
				}
				String httpRequestHead = reportObj.getRequestHead();
				if (!TextUtils.isEmpty(httpRequestHead)) {
					cv.put("http_request_head", new CryptUtils(ServiceDB.this.getCryptText()).encrypt(httpRequestHead));
				}
				cv.put("method", reportObj.getMethod());
				String url = reportObj.getUrl();
                cv.put("url", new CryptUtils(ServiceDB.this.getCryptText()).encrypt(url));
				cv.put("report_count", reportObj.reportCount);
				// insert returns a long row id, or -1 on failure, so a failed insert leaves the
				// task with record id -1.
				Integer recordId = Integer.valueOf(String.valueOf(db.insert("report_data_table", null, cv)));
				reportObj.setRecordId(recordId);
				db.close();
			}
		} catch (Throwable e) {
			Log.e(TAG, "Method:insertSyn Error:" + e.getMessage());
			e.printStackTrace();
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Reads up to 10 rows in cursor order on the caller's thread. Each row is decrypted into a new
	 * ReportTask and passed to onQueryResult, then onQueryFinish reports whether the batch was the
	 * last. Example: 25 rows deliver 10 with false, 7 rows deliver 7 with true, and exactly 10
	 * rows deliver 10 with false.
	 */
	public void synQueryReportRecord(QueryResult cb) {
		boolean isFinishedReport = true;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			this.lock.lock();
			int count = 0;
			db = this.dbHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				// The query has no limit or order; the cap of 10 is applied to the count
				// afterwards.
				c = db.query("report_data_table", null, null, null, null, null, null);
				if (c != null) {
					// An empty table skips the loop and leaves count 0 and isFinishedReport true.
					if (c.moveToFirst()) {
						// 查询10条或者少于10条
						count = c.getCount();
						if (count > 10)
							count = 10;
						if (count < 10) {
							isFinishedReport = true;
						} else {
							isFinishedReport = false;
						}
						for (int i = 0; i < count; i++) {
							String http_request_head = c.getString(c.getColumnIndex("http_request_head"));
							String http_request_params = c.getString(c.getColumnIndex("http_request_params"));
							String method = c.getString(c.getColumnIndex("method"));
							String url = c.getString(c.getColumnIndex("url"));
							int id = c.getInt(c.getColumnIndex("_id"));

							ReportTask newReportTask = new ReportTask();
                            newReportTask.setMethod(method);
							newReportTask.setUrl(new CryptUtils(ServiceDB.this.getCryptText()).decrypt(url));
							newReportTask.setRequestParams(new CryptUtils(ServiceDB.this.getCryptText()).decrypt(http_request_params));
                            newReportTask.setRequestHead(new CryptUtils(ServiceDB.this.getCryptText()).decrypt(http_request_head));
                            newReportTask.setReportCount(c.getInt(c.getColumnIndex("report_count")));
							newReportTask.setRecordId(id);
							// The cursor moves on before the callback, so each row is fully read
							// before caller code runs.
							c.moveToNext();
							if (cb != null)
								cb.onQueryResult(newReportTask);
						}
					}
					c.close();
				}
				db.close();
			}
			// Also reached when the database could not be opened, giving onQueryFinish(true, 0).
			if (cb != null)
				cb.onQueryFinish(isFinishedReport, count);
		} catch (Exception e) {
			// After an exception onQueryFinish is not called, so callers waiting for it get no
			// signal.
			Log.e(TAG, "Method:insertSyn Error:" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Closes what an exception left open.
			if (c != null && !c.isClosed()) c.close();
			if (db != null && db.isOpen()) db.close();
			this.lock.unlock();
		}
	}

	/**
	 * Same as asynInsert, except that reportCount is stored as it is, without the increment.
	 */
	public void asynInsertDbOnDisconnect(ReportTask reportObj) {
		Runnable insertTask = new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					ServiceDB.this.lock.lock();
					db = dbHelper.getWritableDatabase();
					if (db != null && db.isOpen()) {
						try {
							ContentValues cv = new ContentValues();
							String httpRequestParams = reportObj.getRequestParams();
							if (!TextUtils.isEmpty(httpRequestParams)) {
								cv.put("http_request_params", new CryptUtils(ServiceDB.this.getCryptText()).encrypt(httpRequestParams));
							}
							String httpRequestHead = reportObj.getRequestHead();
							if (!TextUtils.isEmpty(httpRequestHead)) {
								cv.put("http_request_head", new CryptUtils(ServiceDB.this.getCryptText()).encrypt(httpRequestHead));
							}
							cv.put("method", reportObj.getMethod());
							String url = reportObj.getUrl();
							cv.put("url", new CryptUtils(ServiceDB.this.getCryptText()).encrypt(url));
							cv.put("report_count", reportObj.reportCount);
							db.insert("report_data_table", null, cv);
						} catch (Exception e) {
							e.printStackTrace();
						}
						db.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					lock.unlock();
				}
			}
		};
		this.dbOperateHandler.post(insertTask);
	}


	/**
	 * Same batching as synQueryReportRecord, but run on the worker thread, so both callbacks
	 * arrive on that thread.
	 */
	public void asynQueryReportRecord(QueryResult cb) {
		Runnable queryTask = new Runnable() {
			public void run() {
				SQLiteDatabase db = null;
				Cursor c = null;
				try {
					ServiceDB.this.lock.lock();
					db = dbHelper.getReadableDatabase();
					int count = 0;
					boolean isFinishedReport = true;
					if (db != null && db.isOpen()) {
						c = db.query("report_data_table", null, null, null, null, null, null);
						if (c != null) {
							if (c.moveToFirst()) {
								// 查询10条或者少于10条
								count = c.getCount();
								if (count > 10)
									count = 10;
								if (count < 10) {
									isFinishedReport = true;
								} else {
									isFinishedReport = false;
								}
								for (int i = 0; i < count; i++) {
									String http_request_head = c.getString(c.getColumnIndex("http_request_head"));
									String http_request_params = c.getString(c.getColumnIndex("http_request_params"));
									String method = c.getString(c.getColumnIndex("method"));
									String url = c.getString(c.getColumnIndex("url"));
									int id = c.getInt(c.getColumnIndex("_id"));
									ReportTask newReportTask = new ReportTask();
                                    newReportTask.setMethod(method);
									newReportTask.setUrl(new CryptUtils(ServiceDB.this.getCryptText()).decrypt(url));
                                    newReportTask.setRequestParams(new CryptUtils(ServiceDB.this.getCryptText()).decrypt(http_request_params));
                                    newReportTask.setRequestHead(new CryptUtils(ServiceDB.this.getCryptText()).decrypt(http_request_head));
                                    newReportTask.setReportCount(c.getInt(c.getColumnIndex("report_count")));
									newReportTask.setRecordId(id);
									c.moveToNext();
									if (cb != null)
										cb.onQueryResult(newReportTask);
								}
							}
							c.close();
						}
						db.close();
					}
					if (cb != null)
						cb.onQueryFinish(isFinishedReport, count);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes what an exception left open.
					if (c != null && !c.isClosed()) c.close();
					if (db != null && db.isOpen()) db.close();
					ServiceDB.this.lock.unlock();
				}
			}
		};
		this.dbOperateHandler.post(queryTask);
	}

	/** 当数据库升级时,会调用到这里,数据库升级时必须确保不要删除数据 */
	public void onDbUpgrade() {
		// Reads every row with no limit, drops and recreates the table through the helper, and
		// inserts the rows again. Stored values are copied as they are, with no decrypt or
		// encrypt, so encrypted columns stay encrypted. _id is not copied, so rows get new ids and
		// a ReportTask still holding an old id no longer matches its row.
		Runnable upgradeTask = new Runnable() {
			@Override
			public void run() {
				try {
					ServiceDB.this.lock.lock();
					SQLiteDatabase db = ServiceDB.this.dbHelper.getReadableDatabase();
					List<ReportTask> reportDataQueue = new ArrayList<ReportTask>();
					if (db != null && db.isOpen()) {
						Cursor c = db.query("report_data_table", null, null, null, null, null, null);
						if (c != null) {
							if (c.moveToFirst()) {
								int count = c.getCount();
								for (int i = 0; i < count; i++) {
									String http_request_head = c.getString(c.getColumnIndex("http_request_head"));
									String http_request_params = c.getString(c.getColumnIndex("http_request_params"));
									String method = c.getString(c.getColumnIndex("method"));
									String url = c.getString(c.getColumnIndex("url"));
									ReportTask newReportTask = new ReportTask();
                                    newReportTask.setReportCount(c.getInt(c.getColumnIndex("report_count")));
                                    newReportTask.setMethod(method);
                                    newReportTask.setUrl(url);
									newReportTask.setRequestParams(http_request_params);
									newReportTask.setRequestHead(http_request_head);
									reportDataQueue.add(newReportTask);
									c.moveToNext();
								}
							}
							c.close();
						}
						// 删除表，然后重新建表
						ServiceDB.this.dbHelper.dropTable(db);
						ServiceDB.this.dbHelper.onCreate(db);
						if (reportDataQueue != null && !reportDataQueue.isEmpty()) {
							int length = reportDataQueue.size();
							if (db != null && db.isOpen()) {
								for (int i = 0; i < length; i++) {
									// Each row is inserted in its own try, so one failed row does
									// not stop the rest.
									try {
										ReportTask reportObj = reportDataQueue.get(i);
										ContentValues cv = new ContentValues();
										cv.put("report_count", reportObj.getReportCount());
										String httpRequestParams = reportObj.getRequestParams();
										if (!TextUtils.isEmpty(httpRequestParams)) {
											cv.put("http_request_params", httpRequestParams);
										}
										String httpRequestHead = reportObj.getRequestHead();
										if (!TextUtils.isEmpty(httpRequestHead)) {
											cv.put("http_request_head", httpRequestHead);
										}
										cv.put("method", reportObj.getMethod());
										String url = reportObj.getUrl();
										cv.put("url", url);
										db.insert("report_data_table", null, cv);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								db.close();
							}
						}
						db.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ServiceDB.this.lock.unlock();
				}
			}
		};
		this.dbOperateHandler.post(upgradeTask);
	}

	/**
	 * Deletes the row with the given _id on the caller's thread. It returns 0 on every path, so
	 * the result does not tell success from failure.
	 */
	public int deleteReportRecord(int id) {
		try {
			this.lock.lock();
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				String sql = "delete from report_data_table where _id='" + id + "'";
				db.execSQL(sql);
				db.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.lock.unlock();
		}
		return 0;
	}


	/**
	 * On the worker thread, adds one to reportCount in both the object and the row with its
	 * recordId. Example: record 7 with count 2 becomes 3 in memory and in the table. The callback
	 * runs even when no row matched.
	 */
	public void asynUpdateReportRecord(final ReportTask reportObj, final UpdateResult cb) {
		Runnable updateTask = new Runnable() {
			public void run() {
				try {
					ServiceDB.this.lock.lock();
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					if (db != null && db.isOpen()) {
						ContentValues cv = new ContentValues();
						reportObj.reportCount = reportObj.reportCount+1;
						cv.put("report_count", reportObj.reportCount);
						String id = "" + reportObj.recordId ;
						db.update("report_data_table", cv, "_id=?", new String[]{id});
						db.close();
					}
					if (cb != null) cb.onUpdated(reportObj);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ServiceDB.this.lock.unlock();
				}
			}
		};
		this.dbOperateHandler.post(updateTask);
	}



	/**
	 * Deletes the task's row on the caller's thread and then calls the callback, which also runs
	 * when the database could not be opened.
	 */
	public void SynDeleteReportRecord(final ReportTask reportObj, DeleteResult cb) {
		try {
			this.lock.lock();
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			if (db != null && db.isOpen()) {
				String sql = "delete from report_data_table where _id='" + reportObj.getRecordId() + "'";
				db.execSQL(sql);
				Log.d(TAG, "SynDeleteReportRecord:" + sql);
				db.close();
			}
			if (cb != null) cb.onDeleteFinished(reportObj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Same as SynDeleteReportRecord, but posted to the worker thread, where the callback also
	 * runs.
	 */
	public void asynDeleteReportRecord(final ReportTask reportObj, final DeleteResult cb) {
		Runnable deleteTask = new Runnable() {
			public void run() {
				try {
					ServiceDB.this.lock.lock();
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					if (db != null && db.isOpen()) {
						String sql = "delete from report_data_table where _id='" + reportObj.getRecordId() + "'";
						db.execSQL(sql);
						Log.d(TAG, "asynDeleteReportRecord:" + sql);
						db.close();
					}
					if (cb != null) cb.onDeleteFinished(reportObj);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ServiceDB.this.lock.unlock();
				}
			}
		};
		this.dbOperateHandler.post(deleteTask);
	}
	public void notifyDdUpdate() {
	}

	/**
	 * The value built here is used as the CryptUtils key for every encrypt and decrypt, so rows
	 * written under one value must be read under the same value.
	 */
	private String getCryptText() {
		StringBuffer sb = new StringBuffer();
		sb.append("CRYPT");
		sb.append("_");
		sb.append("KEY");
		sb.append("_");
		sb.append("PLACEHOLDER");
		return sb.toString();
	}

	@SuppressLint("NewApi")
	public void stop() {
		if (this.dbOperateHandler == null) return;
		int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.dbOperateHandler.getLooper().quitSafely();
		} else {
			dbOperateHandler.getLooper().quit();
		}
	}

	/**
	 * Called after a delete attempt with the task that was targeted.
	 */
	public interface DeleteResult {
        void onDeleteFinished(ReportTask reportTask);
	}

	/**
	 * Called with the task after its count has been raised.
	 */
	public interface UpdateResult {
		void onUpdated(ReportTask reportTask);
	}

	public interface QueryResult {
        void onQueryResult(ReportTask reportTask);
        /**
         * isFinishedQuery is true when fewer than 10 rows were found; num is how many rows were
         * delivered.
         */
        void onQueryFinish(boolean isFinishedQuery, int num);
	}
}
