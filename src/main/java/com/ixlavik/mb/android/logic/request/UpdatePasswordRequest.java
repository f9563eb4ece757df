/*
 * Builds a POST to the auth server's update/password endpoint, passing the caller's map through
 * unchanged as the request parameters; the response is parsed as UpdateEmail.
 */
package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.logic.entity.UpdateEmail;

import java.util.Map;

public final class UpdatePasswordRequest extends
        ApiRequest<ResponseResult<UpdateEmail>> {

    private UpdatePasswordRequest(
            Map<String, String> map,
            OnBaseHttpResponseListener<ResponseResult<UpdateEmail>> listener) {
        super(ApiConfig.getAuthUrl("update/password"), Method.POST, map,
                listener);
    }

    public static UpdatePasswordRequest create(Map<String, String> pramas,
            OnHttpResponseListener<UpdateEmail> listener) {
        return new UpdatePasswordRequest(pramas, listener);
    }
}
