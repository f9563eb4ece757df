/*
 * Checks report maps built by AssembleHandler by looking up the required keys in order. The first
 * missing or empty value is logged together with the map's eventName, and the whole check returns
 * null.
 */
package com.calbedex.v2.error;

import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;

/**
 * Checks that the values a report cannot go without are present. Each check returns the map when
 * they are, or null when one of them is empty, and then the report is not sent.
 */
public class isEmptyHandler {

	public static LinkedHashMap<String, Object> DeviceStartIsEmpty(LinkedHashMap<String, Object> dataMap) {
		return check(dataMap, "appId", "appKey", "channelId", "deviceId");
	}

	public static LinkedHashMap<String, Object> PlayerLoginIsEmpty(LinkedHashMap<String, Object> dataMap) {
		return check(dataMap, "vUsersid", "vOpenId", "vGameId");
	}

	/**
	 * Logout requires the same three ids as login.
	 */
	public static LinkedHashMap<String, Object> PlayerLogoutIsEmpty(LinkedHashMap<String, Object> dataMap) {
		return check(dataMap, "vUsersid", "vOpenId", "vGameId");
	}

	private static LinkedHashMap<String, Object> check(LinkedHashMap<String, Object> dataMap, String... keys) {
		// A null map fails the check without a log line.
		if (dataMap == null) return null;
		for (String key : keys) {
			Object value = dataMap.get(key);
			// The check goes by toString, so a non-text value passes unless its text is empty. For
			// example, an Integer 0 gives "0" and passes.
			if (value == null || TextUtils.isEmpty(value.toString())) {
				Log.e("Dsv2Trackstat", dataMap.get("eventName") + " " + key + " is empty");
				return null;
			}
		}
		return dataMap;
	}
}
