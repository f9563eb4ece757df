package com.ixlavik.mb.android.common.utils;

import android.content.Context;

import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Any Volley failure of the server lookup, whether network, timeout or HTTP error, is answered
 * with a locally built udid.
 */
class UdidErrorListener implements Response.ErrorListener {

	private final Context context;
	private final CallBackListerner listener;
	
	UdidErrorListener(Context context, CallBackListerner listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// 本地生成
		RequestHelper.generateLocalUdid(context, listener);
	}
}
