/*
 * Builds the POST to the auth server's oauth/access_token endpoint, sending only the
 * oauth_verifier. The base constructor used here takes no map, so the verifier is written into the
 * params map that ApiRequest provides.
 */
package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.logic.entity.AccessToken;

/**
 * Exchanges for an OAuth access token at oauth/access_token, sending the oauth_verifier that the
 * authenticate step returned.
 */
public final class AccessTokenRequest extends
        ApiRequest<ResponseResult<AccessToken>> {

    private AccessTokenRequest(String oauthVerifier,
            OnBaseHttpResponseListener<ResponseResult<AccessToken>> listener) {
        super(ApiConfig.getAuthUrl("oauth/access_token"), Method.POST, listener);
        params.put("oauth_verifier", oauthVerifier);
    }

    /**
     * OnHttpResponseListener<AccessToken> is passed where
     * OnBaseHttpResponseListener<ResponseResult<AccessToken>> is expected, so the first type must
     * be usable as the second.
     */
    public static AccessTokenRequest create(String oauthVerifier,
            OnHttpResponseListener<AccessToken> listener) {
        return new AccessTokenRequest(oauthVerifier, listener);
    }
}
