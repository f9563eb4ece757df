/*
 * Turns Facebook credentials into bind request parameters and sends them through
 * BindManager.bindWithLoginType. A failure in the credential step is logged and passed on to the
 * caller.
 */
package com.ixlavik.mb.android.logic.account;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.HashMap;

class FacebookTokenCallback implements CallBackListerner<String[]>
{

    final FacebookBindListener facebookBindListener;

    FacebookTokenCallback(FacebookBindListener facebookBindListener)
    {
        this.facebookBindListener = facebookBindListener;
    }

    @Override
    public void onSuccess(String[] tokens) {
        Logger.debug("BindManager", "Facebook info = " + tokens);
        // Only a two-entry array leads to a request: the user id is at index 0 and the access
        // token at index 1. A null or differently sized array sends nothing and calls no listener.
        if(tokens != null && tokens.length == 2)
        {
            // Kept for the friend list, which sends it as the Facebook access token.
            LoginManager.getInstance().loginInfo.setFaceBookToken(tokens[1]);
            HashMap<String,String> paramMap = new HashMap<String, String>();
            // The request carries login_type "21" along with the user id and the token, while the
            // login type passed to bindWithLoginType is LOGIN_TYPE_FACEBOOK.
            paramMap.put("login_type", "21");
            paramMap.put("userid", tokens[0]);
            paramMap.put("access_token", tokens[1]);
            facebookBindListener.bindManager.bindWithLoginType(facebookBindListener.activity, LoginManager.LOGIN_TYPE_FACEBOOK, paramMap, facebookBindListener.callbackListener);
        }
    }

    @Override
    public void onFailure(ErrCode errcode) {
        // Unlike the dialog failure in FacebookBindListener, the error code from the credential
        // step reaches the caller unchanged.
        DlogBridge.getInstance(facebookBindListener.activity).customEvent("US02000107");
        facebookBindListener.callbackListener.onFailure(errcode);
    }
}
