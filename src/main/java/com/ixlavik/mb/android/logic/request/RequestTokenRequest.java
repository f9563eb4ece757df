/*
 * Builds a POST to the auth server's oauth/request_token endpoint with no parameters. Only the
 * listener varies, and the URL comes from ApiConfig.getAuthUrl.
 */
package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.logic.entity.RequestToken;

public final class RequestTokenRequest extends
        ApiRequest<ResponseResult<RequestToken>> {

    private RequestTokenRequest(
            OnBaseHttpResponseListener<ResponseResult<RequestToken>> listener) {
        super(ApiConfig.getAuthUrl("oauth/request_token"), Method.POST,
                listener);
    }

    public static RequestTokenRequest create(
            OnHttpResponseListener<RequestToken> listener) {
        return new RequestTokenRequest(listener);
    }
}
