/*
 * Builds a POST to the auth server's sns/account endpoint, choosing its credential fields by login
 * type. It signs the request with the access_token and token_secret kept in SharedPreferences, in
 * the same way as PaymentCreateRequest.
 */
package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.auth.RequestSigner;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.SharedPreferencesUtil;
import com.ixlavik.mb.android.logic.entity.Account;

import java.util.HashMap;
import java.util.Map;

public final class SnsAccountRequest extends
		ApiRequest<ResponseResult<Account>> {

	private SnsAccountRequest(HashMap<String, String> map,
			OnBaseHttpResponseListener<ResponseResult<Account>> listener) {
		super(ApiConfig.getAuthUrl("sns/account"), Method.POST,
				map, listener);
	}

	public static SnsAccountRequest create(int loginType, Map<String, String> dataMap,
			OnHttpResponseListener<Account> listener) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("login_type", loginType+ "");
		// Type 20 sends "userId" and type 21 sends "access_token". Every other type takes the else
		// branch; for example, type 0 sends email, password and notify_url. Unlike
		// AuthenticateRequest, no device fields are added.
		if (loginType == 20){
			map.put("userId",dataMap.get("userId"));
		} else if(loginType == 21){
			map.put("access_token",dataMap.get("access_token"));
		} else {
			map.put("email",dataMap.get("email"));
			map.put("password",dataMap.get("password"));
			map.put("notify_url", dataMap.get("notify_url"));
		}
		return new SnsAccountRequest(map, listener);
	}

	/**
	 * The stored values are read at signing time, so SnsAccountRequest depends on what
	 * SharedPreferences holds when the request is signed.
	 */
	@Override
	public final String sign(String httpMethod, String requestUrl, Map map) {
		return RequestSigner.sign(httpMethod, requestUrl, map,
				SharedPreferencesUtil.getString("access_token"),
				SharedPreferencesUtil.getString("token_secret"));
	}
}
