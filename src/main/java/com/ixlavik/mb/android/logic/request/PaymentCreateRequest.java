/*
 * Builds the POST to the payment server's payments/create endpoint from the product and price data
 * the caller supplies. It adds device, channel and fixed order fields, and signs the request with
 * the access_token and token_secret kept in SharedPreferences.
 */
package com.ixlavik.mb.android.logic.request;

import android.content.Context;

import com.ixlavik.mb.android.common.data.SdkConfig;
import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.auth.RequestSigner;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.DeviceUtils;
import com.ixlavik.mb.android.common.utils.SharedPreferencesUtil;
import com.ixlavik.mb.android.google.pay.bean.Order;

import java.util.HashMap;
import java.util.Map;

public final class PaymentCreateRequest extends
		ApiRequest<ResponseResult<Order>> {

	private PaymentCreateRequest(
			HashMap<String, String> params,
			OnBaseHttpResponseListener<ResponseResult<Order>> onHttpResponseListener) {
		super(ApiConfig.getPaymentUrl("payments/create"), Method.POST, params,
				onHttpResponseListener);
	}

	public static PaymentCreateRequest create(Context context, HashMap<String, String> userData,
			OnHttpResponseListener<Order> onHttpResponseListener) {
		// Keys missing from userData are put with null values by HashMap.get, and userData itself
		// must be non-null.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_id", userData.get("product_id"));
		params.put("product_name", userData.get("product_name"));
		params.put("p_identifier", userData.get("p_identifier"));
		// type "8", quantity "1" and auth_game_type "1" are sent the same on every order.
		params.put("type", "8");
		params.put("extral_info", userData.get("extral_info"));
		params.put("price", userData.get("price"));

		params.put("channel_id", SdkConfig.getInstance().getChannelId());
		params.put("imei", DeviceUtils.getDeviceIdOrMac(context));
		params.put("quantity", "1");
		params.put("auth_game_type", "1");
		params.put("paymethod", userData.get("paymethod"));
		params.put("currency", userData.get("currency"));
		// order_amount repeats price, so with price "0.99" both fields carry "0.99" and quantity
		// stays "1".
		params.put("order_amount", userData.get("price"));
		params.put("notify_url", userData.get("notify_url"));
		return new PaymentCreateRequest(params, onHttpResponseListener);
	}
	/**
	 * Replaces ApiRequest's signing. The stored token and secret are read when signing runs, so
	 * the request is signed with whatever values those keys hold at that moment.
	 */
	@Override
	public final String sign(String httpMethod, String requestUrl, Map params) {
		return RequestSigner.sign(httpMethod, requestUrl, params,
				SharedPreferencesUtil.getString("access_token"),
				SharedPreferencesUtil.getString("token_secret"));
	}
}
