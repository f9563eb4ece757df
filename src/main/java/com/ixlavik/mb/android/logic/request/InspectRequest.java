/*
 * Builds the POST to the auth server's account/inspect endpoint. SwitchManager.verifyAccount sends
 * it with login_type and userId and reads the player id from the Inspect result to decide how the
 * login continues.
 */
package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.logic.entity.Inspect;

import java.util.HashMap;
import java.util.Map;

public final class InspectRequest extends
        ApiRequest<ResponseResult<Inspect>> {

    private InspectRequest(
            Map<String, String> map,
            OnBaseHttpResponseListener<ResponseResult<Inspect>> listener) {
        super(ApiConfig.getAuthUrl("account/inspect"), Method.POST, map,
                listener);
    }

    /**
     * pramas must be non-null, since get is called on it directly.
     */
    public static InspectRequest create(HashMap<String, String> pramas,
            OnHttpResponseListener<Inspect> listener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login_type", pramas.get("login_type"));
        map.put("userId",pramas.get("userId"));
        // the request is sent with the caller's map as given
        return new InspectRequest(pramas, listener);
    }
}
