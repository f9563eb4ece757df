/*
 * Loads the SDK settings from a JSON text asset and keeps the report address in a static field,
 * which HttpClientRequest reads for every report sent without its own url. checkConfigIgnoreServer
 * must run before the first report, or getReportUrl returns null.
 */
package com.calbedex.v2.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The SDK's settings, read from the config asset that ships with the app. Nothing is fetched from
 * a server. Without the asset the report address stays null and reports are dropped by ODRAPI.
 */
public class SDKConfig {
	private static final String ASSET_CONFIG_PATH = "calbedex/sdk_config.txt";
	private static final String KEY_REPORT_URL = "report_url";

	private static String reportUrl;

	/**
	 * Reads the asset on the calling thread. Calling it again reloads the asset, and reportUrl
	 * changes only if the JSON parses.
	 */
	public static void checkConfigIgnoreServer(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(ASSET_CONFIG_PATH);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			// Copies the whole asset in 1024-byte chunks. read returns -1 at the end of the
			// stream, and that stops the loop.
			for (int len; (len = in.read(bytes)) > 0; ) {
				out.write(bytes, 0, len);
			}
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			reportUrl = json.optString(KEY_REPORT_URL, null);
		} catch (Exception e) {
			// A missing asset or malformed JSON is only logged. reportUrl keeps its previous
			// value, which is null if no load has succeeded yet.
			Log.e("Dsv2Trackstat", "load " + ASSET_CONFIG_PATH + " error: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** The address reports are posted to. */
	public static String getReportUrl() {
		return reportUrl;
	}
}
