/*
 * Builds a POST to the API server's account/openid_sessionid endpoint for one player. The player
 * id is the only per-call input, and sign_version is always sent as "0".
 */
package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.logic.entity.OpenId;

import java.util.HashMap;
import java.util.Map;

public final class OpenIdRequest extends ApiRequest<ResponseResult<OpenId>> {

    private OpenIdRequest(Map<String, String> map,
            OnBaseHttpResponseListener<ResponseResult<OpenId>> listener) {
        super(ApiConfig.getApiUrl("account/openid_sessionid"), Method.POST,
                map, listener);
    }

    public static OpenIdRequest create(String playerId,
            OnHttpResponseListener<OpenId> listener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("player_id", playerId);
        map.put("sign_version", "0");
        return new OpenIdRequest(map, listener);
    }
}
