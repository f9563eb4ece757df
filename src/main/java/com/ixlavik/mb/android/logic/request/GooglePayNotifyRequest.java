/*
 * Builds a GET to the API server's glepay endpoint using the caller's parameter map. A null map is
 * replaced by an empty one, so the request still goes out with no parameters.
 */
package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.google.pay.bean.PluginGoogleNotify;

import java.util.HashMap;

public final class GooglePayNotifyRequest extends
		ApiRequest<ResponseResult<PluginGoogleNotify>> {

	private GooglePayNotifyRequest(HashMap<String, String> map, OnBaseHttpResponseListener<ResponseResult<PluginGoogleNotify>> listener) {
		super(ApiConfig.getApiUrl("glepay"), Method.GET, map, listener);
	}

	public static GooglePayNotifyRequest create(HashMap<String, String> map,
                                              OnHttpResponseListener<PluginGoogleNotify> listener) {
		if (map == null){
			map = new HashMap<String, String>();
		}
		// Writes every parameter, values included, to Logger under the tag
		// "PluginGoogleNotifyRequest" before the request is built.
		Logger.log("PluginGoogleNotifyRequest",map.toString());
		return new GooglePayNotifyRequest(map, listener);
	}
}
