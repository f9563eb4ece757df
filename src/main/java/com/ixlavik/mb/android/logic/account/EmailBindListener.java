/*
 * Carries an email bind on from the confirmation dialog. On success it sends the bind request with
 * the email and password map kept from BindManager.bindEmail. On failure it reports
 * BIND_EMAIL_FAIL to the caller.
 */
package com.ixlavik.mb.android.logic.account;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.listener.BindCallBackListener;

import java.util.Map;

class EmailBindListener implements CallBackListerner
{

    final BindManager bindManager;
    final Activity activity;
    final Map paramMap;
    final BindCallBackListener callbackListener;

    EmailBindListener(BindManager bindManager, Activity activity, Map paramMap, BindCallBackListener callbackListener)
    {
        this.bindManager = bindManager;
        this.activity = activity;
        this.paramMap = paramMap;
        this.callbackListener = callbackListener;
    }

    public void onSuccess(Object o)
    {
        bindManager.bindWithLoginType(activity, LoginManager.LOGIN_TYPE_EMAIL, paramMap, callbackListener);
    }

    public void onFailure(ErrCode errcode)
    {
        // The dialog's own error code is dropped and replaced with the email-specific one.
        callbackListener.onFailure(ErrCode.BIND_EMAIL_FAIL);
    }
}
