/*
 * Receives the Google user id and sends the bind request with that id wrapped in UserIdParams. On
 * failure it logs an event and forwards the error code unchanged to the caller.
 */
package com.ixlavik.mb.android.logic.account;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

class GoogleTokenCallback implements CallBackListerner<String>
{
    final GoogleBindListener googleBindListener;

    GoogleTokenCallback(GoogleBindListener googleBindListener)
    {
        this.googleBindListener = googleBindListener;
    }

    @Override
    public void onSuccess(String userId) {
        // The request parameters hold a single "userId" entry, built by the UserIdParams
        // constructor.
        googleBindListener.bindManager.bindWithLoginType(googleBindListener.activity, LoginManager.LOGIN_TYPE_GOOGLE, new UserIdParams(this, userId), googleBindListener.callbackListener);
    }

    @Override
    public void onFailure(ErrCode errcode)
    {
        DlogBridge.getInstance(googleBindListener.activity).customEvent("US02000106");
        googleBindListener.callbackListener.onFailure(errcode);
    }
}
