/*
 * Starts ODRService within the app's own package and passes report requests to it as intent
 * extras. Call initialize first: it stores the context that submitReportTask and
 * stopDataReportService use, and starts the service with no extras. submitReportTask builds one
 * JSON string from the headers, params, method and url. It sends that string under "data",
 * together with action "action_report" and the isexit flag, by starting the service again.
 */
package com.calbedex.v2.odr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/*
 * CALBEDEX SDK API
 * */
public class ODRAPI {
	private static final String VERSION = "v1.5.2";
	private static final String TAG = "ODR_ReportService";

	/**
	 * Null until initialize runs; submitReportTask logs an error and drops the task while it is
	 * null.
	 */
	private static Context mContext = null;
	public static void initialize(Context context) {
		Log.d("Dsv2Trackstat", "report service version info: " + VERSION);
		mContext = context;
		startDataReportService(context, null);
	}

	private static void startDataReportService(Context context, Bundle params) {
		String SERVICE_NAME = ODRService.class.getName();
		Intent intent = new Intent();
		// The component is the app's package name plus the fully qualified class name, so the
		// intent is explicit and reaches ODRService in this app.
		intent.setComponent(new ComponentName(context.getPackageName(), SERVICE_NAME));
		// A null bundle, as passed by initialize, starts the service with no extras.
		if (params != null) intent.putExtras(params);
		context.startService(intent);
	}

	/** 提交一个待上报的Report任务* isexit:是否立刻上报，true:立即强制发送,false:异步任务发送
	 *
	 */
	public static void submitReportTask(Map<String, String> headInfoMap, String method, String url, String params, boolean isexit) {
		if (mContext == null) {
			Log.e(TAG, "ReportService didn't initialize");
			return;
		}
		if (TextUtils.isEmpty(method) || TextUtils.isEmpty(url)) {
			Log.e(TAG, "submitReportTask method or url is null");
			return;
		}

		try {
			JSONObject object = new JSONObject();
			if (headInfoMap != null && !headInfoMap.isEmpty()) {
				// Builds a JSONObject from the map entries, so headers reach the service as a
				// nested object, not a string.
				JSONObject headJson = new JSONObject(headInfoMap);
				object.put("http_request_head", headJson);
			}
			// A null or empty params string leaves the key out of the JSON.
			if (!TextUtils.isEmpty(params)) {
				object.put("http_request_params", params);
			}
			object.put("method", method);
			object.put("url", url);

			Bundle reportData = new Bundle();
			reportData.putString("action", "action_report");
			reportData.putBoolean("isexit", isexit);
			reportData.putString("data", object.toString());
			startDataReportService(mContext, reportData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stop the report service
	 */
	public static void stopDataReportService() {
		String SERVICE_NAME = ODRService.class.getName();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(mContext.getPackageName(), SERVICE_NAME));
		mContext.stopService(intent);
	}
}
