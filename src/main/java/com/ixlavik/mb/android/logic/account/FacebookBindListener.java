/*
 * Carries a Facebook bind on from the confirmation dialog. On success it asks ThirdPartyLogin for
 * Facebook credentials, which arrive in FacebookTokenCallback. On failure it reports
 * BIND_FACEBOOK_CANCLE to the caller in place of the dialog's code.
 */
package com.ixlavik.mb.android.logic.account;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.listener.BindCallBackListener;
import com.ixlavik.mb.android.logic.login.ThirdPartyLogin;

class FacebookBindListener implements CallBackListerner
{
    /**
     * FacebookTokenCallback reads these fields directly to send the request and to report results.
     */
    final BindManager bindManager;
    final Activity activity;
    final BindCallBackListener callbackListener;

    FacebookBindListener(BindManager bindManager, Activity activity, BindCallBackListener callbackListener)
    {
        this.bindManager = bindManager;
        this.activity = activity;
        this.callbackListener = callbackListener;
    }

    public void onSuccess(Object o)
    {
        ThirdPartyLogin.bindFacebook(activity, new FacebookTokenCallback(this));
    }

    public void onFailure(ErrCode errcode)
    {
        callbackListener.onFailure(ErrCode.BIND_FACEBOOK_CANCLE);
    }
}
