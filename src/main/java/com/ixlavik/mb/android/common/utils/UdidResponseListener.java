package com.ixlavik.mb.android.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accepts the server's udid only when the JSON code is "E00000000" and result.current_device_udid
 * is non-empty. Any other code, an empty udid, malformed JSON or a missing key falls back to a
 * locally built udid, so the listener always gets exactly one success call.
 */
class UdidResponseListener implements Response.Listener<String> {

	private final CallBackListerner listener;
	
	private final Context context;
	
	UdidResponseListener(CallBackListerner listener, Context context) {
		this.listener = listener;
		this.context = context;
	}
	
	@Override
	public void onResponse(String response) {
		parseUdidResponse(response);
	}
	
	/**
	 * 解析udid返回结果
	 * @param response
	 */
	private void parseUdidResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// getString throws JSONException when the key is absent, which the catch below turns
			// into the local fallback.
			String code = json.getString("code");
			
			if (!TextUtils.isEmpty(code) && code.equals("E00000000")) {
				JSONObject resultJso = json.getJSONObject("result");
				String udid = resultJso.getString("current_device_udid");
				if (!TextUtils.isEmpty(udid)) { // 成功返回
					listener.onSuccess(udid);
				} else { // 本地获取
					RequestHelper.generateLocalUdid(context, listener);
				}
			} else {
				RequestHelper.generateLocalUdid(context, listener);
			}
		} catch (JSONException e) {
			RequestHelper.generateLocalUdid(context, listener);
		}
	}
}
