/*
 * Carries a Google bind on from the confirmation dialog. On success it starts the Google sign-in
 * through ThirdPartyLogin, with GoogleTokenCallback receiving the user id. On failure it reports
 * BIND_GOOGLE_FAIL to the caller.
 */
package com.ixlavik.mb.android.logic.account;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.listener.BindCallBackListener;
import com.ixlavik.mb.android.logic.login.ThirdPartyLogin;

class GoogleBindListener implements CallBackListerner
{
    /**
     * GoogleTokenCallback reads these fields directly to send the request and to report results.
     */
    final BindManager bindManager;
    final Activity activity;
    final BindCallBackListener callbackListener;

    GoogleBindListener(BindManager bindManager, Activity activity, BindCallBackListener callbackListener)
    {
        this.bindManager = bindManager;
        this.activity = activity;
        this.callbackListener = callbackListener;
    }

    public void onSuccess(Object o)
    {
        ThirdPartyLogin.loginWithGoogle(activity, new GoogleTokenCallback(this));
    }

    public void onFailure(ErrCode errcode)
    {
        callbackListener.onFailure(ErrCode.BIND_GOOGLE_FAIL);
    }
}
