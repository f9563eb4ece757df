/*
 * Builds the POST to the auth server's oauth/authenticate endpoint. The credential fields depend
 * on the numeric login type, while device details, channel id and the oauth_token from dataMap are
 * added on every call. AuthenticateRequest expects dataMap to carry the keys that match its login
 * type.
 */
package com.ixlavik.mb.android.logic.request;

import android.content.Context;
import android.os.Build;

import com.ixlavik.mb.android.common.data.SdkConfig;
import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.DeviceUtils;
import com.ixlavik.mb.android.logic.entity.Authenticate;

import java.util.HashMap;
import java.util.Map;

public final class AuthenticateRequest extends
        ApiRequest<ResponseResult<Authenticate>> {

    private AuthenticateRequest(Map<String, String> map,
            OnBaseHttpResponseListener<ResponseResult<Authenticate>> listener) {
        super(ApiConfig.getAuthUrl("oauth/authenticate"), Method.POST, map,
                listener);
    }

    public static AuthenticateRequest create(Context context, int loginType, Map<String, String> dataMap,
            OnHttpResponseListener<Authenticate> listener) {
        HashMap<String, String> map = new HashMap<String, String>();

        // Set first as the caller's type, but the email branch below overwrites it.
        map.put("login_type", loginType+ "");
        // Type 20 sends "userId" and type 21 sends "access_token". Types 0 and 23 both send
        // login_name and login_password, with login_type forced to "0"; for example, a type-23
        // call goes out with login_type "0". Any other type adds no credential fields.
        if (loginType == 20){
        	map.put("userId",dataMap.get("userId"));
        } else if(loginType == 21){
        	map.put("access_token",dataMap.get("access_token"));
        } else if(loginType == 0 || loginType == 23){
        	map.put("login_name",dataMap.get("login_name"));
        	map.put("login_password",dataMap.get("login_password"));
        	map.put("login_type", "0");
        }
        // Device fields are read from the Context and android.os.Build on each call. The CPU
        // frequency is turned into a string by concatenation.
        map.put("device_resolution",DeviceUtils.getScreenSize(context));
        // oauth_token is copied from dataMap whatever the login type; if the key is absent,
        // HashMap.get gives null.
        map.put("oauth_token", dataMap.get("oauth_token"));
        map.put("device_identifier", DeviceUtils.getDeviceIdOrMac(context));
        map.put("device_model", Build.MODEL);
        map.put("device_brand", Build.BRAND);
        map.put("device_system_version", Build.VERSION.RELEASE);
        map.put("channel_id", SdkConfig.getInstance().getChannelId());
        map.put("device_cpu_freq", DeviceUtils.getCpuMaxFreq() + "");
        return new AuthenticateRequest(map, listener);
    }
}
