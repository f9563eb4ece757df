/*
 * Builds the POST to the payment server's original_transaction_list endpoint. It makes a signature
 * over the app key, a fixed mold "google", a random nonce, the player id and two device ids taken
 * from SkynetCache, then sends the lowercased signature with the app key, player id, mold and
 * nonce.
 */
package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.data.AppConfig;
import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.SignUtil;
import com.ixlavik.mb.android.logic.entity.SubsList;

import java.security.SecureRandom;
import java.util.HashMap;

public final class SubsListRequest extends ApiRequest<ResponseResult<SubsList>> {

	private SubsListRequest(HashMap<String, String> map,
			OnBaseHttpResponseListener<ResponseResult<SubsList>> listener) {
		super(ApiConfig.getPaymentUrl("original_transaction_list"), Method.POST, map, listener);
	}

	public static SubsListRequest create(
			OnHttpResponseListener<SubsList> listener) {
		// The nonce drawn below is used as an index into this array.
		String key[] = {"SIGN_KEY_PLACEHOLDER_1",
						"SIGN_KEY_PLACEHOLDER_2",
						"SIGN_KEY_PLACEHOLDER_3",
						"SIGN_KEY_PLACEHOLDER_4",
						"SIGN_KEY_PLACEHOLDER_5"};
		// the nonce also selects the key appended to the signed string
		int nonce = new SecureRandom().nextInt(4) % 5 + 0;
		// The fields below feed both the signed string and, except nudid and udid, the request
		// body.
		String appkey = String.valueOf(AppConfig.getInstance().getAppKey());
		String mold ="google";
		String nonces =  String.valueOf(nonce);
		String player_id = String.valueOf(SkynetCache.getInstance().getPlayerId());
		String nudid = SkynetCache.getInstance().getNudid();
		String udid = SkynetCache.getInstance().getUdid();
		// Keys are joined in alphabetical order with "&" and the selected key is appended last.
		// With nonce 2, for example, key[2] follows "&udid=...&". nudid and udid are signed but
		// not put in the map below.
		String ps = "appkey=" + appkey + "&mold=" + mold + "&nonce=" + nonces + "&nudid="
				+ nudid + "&player_id=" + player_id + "&udid=" + udid + "&" + key[nonce];
		String signStr = SignUtil.sign(ps);

		HashMap<String, String> entity = new HashMap<String, String>();
		entity.put("appkey", appkey);
		entity.put("player_id", player_id);
		entity.put("mold", mold);
		entity.put("nonce", nonces);
		// Only the signature is lowercased before sending; the other fields go out as they were
		// signed.
		entity.put("signstr", signStr.toLowerCase());
		return new SubsListRequest(entity, listener);
	}
}
