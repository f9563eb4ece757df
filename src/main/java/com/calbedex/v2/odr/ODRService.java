/*
 * Runs as a started Android service. onStartCommand parses the intent's JSON into a ReportTask,
 * either queues it for insertion or hands it to the sender thread, and then always calls flush.
 * flush and flushDone share the instance lock and the two flags, so the pass of query, send,
 * delete or update runs once at a time. A flush call that arrives during a pass produces one more
 * pass afterwards. Database work goes through ServiceDB's async calls and network work through
 * sender.
 */
package com.calbedex.v2.odr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.odr.bean.ReportTask;
import com.calbedex.v2.odr.db.ServiceDB;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores each report it is handed in ServiceDB and sends the stored reports, deleting each one the
 * server has taken. A report that fails stays stored, its report count raised, and is sent again on
 * the next start of the service (the next report or the next initialize). A report marked isexit is
 * sent at once and stored only if that fails.
 */
public class ODRService extends Service {
	private static final String TAG = "ODR_ReportService";
	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each report can take up
	 * to 15 s for each of the two.
	 */
	private static final int TIMEOUT = 15000;

	private ServiceDB serviceDB;
	// Sends one report after the other, off the main thread.
	private ExecutorService sender;
	// A pass reads stored rows and sends them; only one runs at a time, so no row is sent twice.
	private boolean flushing = false;
	/**
	 * Set when flush is called while a pass is running. flushDone then starts one more pass, so a
	 * report inserted during a pass is picked up. Several such calls collapse into a single extra
	 * pass.
	 */
	private boolean flushAgain = false;

	@Override
	public void onCreate() {
		super.onCreate();
		serviceDB = new ServiceDB();
		// The database is opened in onCreate, which runs before the first onStartCommand of this
		// service instance.
		serviceDB.initialize(this);
		sender = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system may deliver when it restarts a START_STICKY service, or
		// any other action skips parsing but still flushes the stored rows.
		if (intent != null && "action_report".equals(intent.getStringExtra("action"))) {
			// toReportTask returns null for data it cannot parse, and that report is dropped after
			// the error is logged.
			final ReportTask task = toReportTask(intent.getStringExtra("data"));
			if (task != null) {
				if (intent.getBooleanExtra("isexit", false)) {
					sender.execute(new Runnable() {
						@Override
						public void run() {
							// Runs on sender, so it is ordered with the batch sends. Only a failed
							// send reaches the database, through asynInsertDbOnDisconnect.
							if (!send(task)) serviceDB.asynInsertDbOnDisconnect(task);
						}
					});
				} else {
					// Not sent here; the flush below picks the row up from the table.
					serviceDB.asynInsert(task);
				}
			}
		}
		flush();
		// START_STICKY asks the system to recreate the service after it is killed, and the new
		// start then flushes the stored rows.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// shutdown lets tasks already queued on sender run, but does not wait for them or
		// interrupt them.
		serviceDB.stop();
		sender.shutdown();
		super.onDestroy();
	}

	/**
	 * Expects a JSON object with url and method strings, and optionally http_request_head as an
	 * object and http_request_params. A missing url or method throws, and the method returns null.
	 */
	private ReportTask toReportTask(String data) {
		try {
			JSONObject object = new JSONObject(data);
			ReportTask task = new ReportTask();
			JSONObject head = object.optJSONObject("http_request_head");
			// The head object is kept as JSON text and parsed again in send.
			if (head != null) task.setRequestHead(head.toString());
			if (object.has("http_request_params")) task.setRequestParams(object.getString("http_request_params"));
			task.setMethod(object.getString("method"));
			task.setUrl(object.getString("url"));
			return task;
		} catch (Exception e) {
			Log.e(TAG, "bad report data: " + e);
			return null;
		}
	}

	private synchronized void flush() {
		if (flushing) {
			// Returns at once; the running pass starts another one when it ends.
			flushAgain = true;
			return;
		}
		flushing = true;
		// flushing stays true through the async query and all the sends. Only flushDone clears it.
		queryAndSend();
	}

	private synchronized void flushDone() {
		flushing = false;
		if (flushAgain) {
			flushAgain = false;
			// Calls flush while still holding this object's lock. Java monitors are reentrant, so
			// this does not deadlock.
			flush();
		}
	}

	// The query runs on ServiceDB's thread after the inserts posted before it; the rows go to sender.
	private void queryAndSend() {
		// Filled by the onQueryResult callbacks and read only after onQueryFinish passes the work
		// to sender.
		final List<ReportTask> batch = new ArrayList<ReportTask>();
		serviceDB.asynQueryReportRecord(new ServiceDB.QueryResult() {
			@Override
			public void onQueryResult(ReportTask reportTask) {
				batch.add(reportTask);
			}

			@Override
			public void onQueryFinish(final boolean isFinishedQuery, int num) {
				// The sending moves to sender, so network calls run there and not on ServiceDB's
				// thread.
				sender.execute(new Runnable() {
					@Override
					public void run() {
						// allSent turns false at the first failure, but the loop still tries every
						// task in the batch, so one failing report does not hold back the others.
						boolean allSent = true;
						for (ReportTask task : batch) {
							if (send(task)) {
								serviceDB.SynDeleteReportRecord(task, null);
							} else {
								allSent = false;
								serviceDB.asynUpdateReportRecord(task, null);
							}
						}
						// More rows wait only when a full batch was read; after a failure they wait
						// for the next start.
						if (allSent && !isFinishedQuery) {
							// Runs on sender's thread. flushing is still true, so any flush call
							// made meanwhile only sets flushAgain.
							queryAndSend();
						} else {
							// Runs on sender's thread and may start the next pass from there.
							flushDone();
						}
					}
				});
			}
		});
	}

	private boolean send(ReportTask task) {
		HttpURLConnection conn = null;
		try {
			// Opens a new connection for each report. A malformed url throws here and counts as a
			// failed send.
			conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			// setRequestMethod throws ProtocolException for a method text it does not know, and
			// that also counts as a failure.
			conn.setRequestMethod(task.getMethod());
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Each key of the stored JSON text becomes one request property. getString turns a
			// non-string value into text.
			if (!TextUtils.isEmpty(task.getRequestHead())) {
				JSONObject head = new JSONObject(task.getRequestHead());
				Iterator<String> keys = head.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					conn.setRequestProperty(key, head.getString(key));
				}
			}
			if (!TextUtils.isEmpty(task.getRequestParams())) {
				// setDoOutput must come before getOutputStream. A body is written only when params
				// are not empty.
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(task.getRequestParams().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// getResponseCode sends the request and waits for the status line, within the read
			// timeout.
			int code = conn.getResponseCode();
			Log.d(TAG, "report " + task.getRecordId() + " answered " + code);
			// Only a 2xx code counts as delivered. For example, 204 is a success, while 301 or 500
			// count as failures.
			return code >= 200 && code < 300;
		} catch (Exception e) {
			Log.e(TAG, "report " + task.getRecordId() + " not sent: " + e);
			return false;
		} finally {
			// Runs on every path, including after an exception.
			if (conn != null) conn.disconnect();
		}
	}
}
