/*
 * Builds a GET to the API server's account/verify_credentials endpoint. The query parameters are
 * fixed or taken from configuration, and only the listener varies per call.
 */
package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.data.GameConfig;
import com.ixlavik.mb.android.common.data.SdkConfig;
import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.logic.entity.AccountInfo;

import java.util.HashMap;
import java.util.Map;

public final class AccountVerifyRequest extends
        ApiRequest<ResponseResult<AccountInfo>> {

    private AccountVerifyRequest(
            Map<String, String> map,
            OnBaseHttpResponseListener<ResponseResult<AccountInfo>> listener) {
        super(ApiConfig.getApiUrl("account/verify_credentials"), Method.GET, map,
                listener);
    }

    public static AccountVerifyRequest create(
            OnHttpResponseListener<AccountInfo> listener) {
        // The SDK and game versions and the channel id are read from their config singletons when
        // create runs. init "1" and sign_version "0" are constants sent on every call.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sdk_version", SdkConfig.getInstance().getSdkVersion());
        map.put("game_version", GameConfig.getInstance().getGameVersion());
        map.put("channel_id", SdkConfig.getInstance().getChannelId());
        map.put("init", "1");
        map.put("sign_version", "0");
        return new AccountVerifyRequest(map, listener);
    }
}
