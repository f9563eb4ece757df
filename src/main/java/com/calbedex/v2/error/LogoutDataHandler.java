/*
 * Keeps one pending logout report in private SharedPreferences. save overwrites it at login, clear
 * removes it, and init replays it on the next start. The stored url, method and params go
 * unchanged to HttpClientRequest.submitReport.
 */
package com.calbedex.v2.error;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.utils.HttpClientRequest;

/**
 * Keeps the logout record prepared at login until the player logs out. A record still kept when
 * the SDK starts again belongs to a session that ended without a logout report (the game was
 * closed or crashed), and init sends it then.
 */
public class LogoutDataHandler {
	private static final String PREFS_NAME = "calbedex_logout_data";
	private static final String KEY_URL = "url";
	private static final String KEY_METHOD = "method";
	private static final String KEY_PARAMS = "params";

	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String params = prefs.getString(KEY_PARAMS, null);
		// Only params decides whether a record exists. A record whose params are empty is skipped
		// and stays stored.
		if (TextUtils.isEmpty(params)) return;
		Log.d("Dsv2Trackstat", "send the logout data of the last session");
		// Passed with isexit false, unlike a live logout report.
		HttpClientRequest.submitReport(prefs.getString(KEY_URL, null), prefs.getString(KEY_METHOD, null), params, false);
		// Cleared as soon as the record is handed over, whether or not the later send succeeds.
		clear(context);
	}

	public static void save(Context context, String url, String method, String params) {
		// commit writes synchronously, so the record is on disk before save returns.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_URL, url)
				.putString(KEY_METHOD, method)
				.putString(KEY_PARAMS, params)
				.commit();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
