package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.logic.entity.AccessToken;

/**
 * Exchanges for an OAuth access token at oauth/access_token. It builds no parameter map of its
 * own, so callers only choose the listener.
 */
public final class AccessTokenRequest extends
        ApiRequest<ResponseResult<AccessToken>> {

    private AccessTokenRequest(
            OnBaseHttpResponseListener<ResponseResult<AccessToken>> listener) {
        super(ApiConfig.getAuthUrl("oauth/access_token"), 1, listener);
    }

    public static AccessTokenRequest create(
            OnHttpResponseListener<AccessToken> listener) {
        return new AccessTokenRequest(listener);
    }
}
