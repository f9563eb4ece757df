/*
 * Three entry points share getUrl and toParams. requestData queues a normal report.
 * logoutrequestData submits a logout report as exit and drops the saved logout record.
 * insertLogoutDataqurest only saves a record for a later start. LogoutDataHandler.init also calls
 * submitReport, to replay that saved record.
 */
package com.calbedex.v2.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.error.LogoutDataHandler;
import com.calbedex.v2.odr.ODRAPI;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a report's data into a JSON body and hands it to ODRAPI, which stores it and sends it. An
 * empty url means the report address from SDKConfig.
 */
public class HttpClientRequest {

	public static void requestData(Context context, String url, String method, LinkedHashMap<String, Object> dataMap) {
		submitReport(getUrl(url), method, toParams(dataMap), false);
	}

	/** Sent at once; the logout record kept since login is no longer needed. */
	public static void logoutrequestData(Context context, String url, String method, LinkedHashMap<String, Object> dataMap) {
		// isexit is true only here, which sets it apart from every other report submitted by this
		// class.
		submitReport(getUrl(url), method, toParams(dataMap), true);
		// Cleared once the report is handed to ODRAPI, so the next start does not send this logout
		// a second time.
		LogoutDataHandler.clear(context);
	}

	/** Keeps the logout record for the session that has just logged in, in place of any older one. */
	public static void insertLogoutDataqurest(Context context, String url, String method, LinkedHashMap<String, Object> dataMap) {
		// The url is resolved now, so a later change of the config address does not affect the
		// saved record.
		LogoutDataHandler.save(context, getUrl(url), method, toParams(dataMap));
	}

	public static void submitReport(String url, String method, String params, boolean isexit) {
		Map<String, String> headInfoMap = new HashMap<String, String>();
		// Every report, including a replayed logout record, carries this same JSON content-type
		// header.
		headInfoMap.put("Content-Type", "application/json;charset=utf-8");
		ODRAPI.submitReportTask(headInfoMap, method, url, params, isexit);
	}

	private static String getUrl(String url) {
		// A null or empty url falls back to SDKConfig's address, which is itself null if the asset
		// was never loaded.
		return TextUtils.isEmpty(url) ? SDKConfig.getReportUrl() : url;
	}

	private static String toParams(LinkedHashMap<String, Object> dataMap) {
		// A null map gives null params, and ODRService then sends no body. Otherwise the map's
		// entries are copied into a new JSONObject.
		return dataMap == null ? null : new JSONObject(dataMap).toString();
	}
}
