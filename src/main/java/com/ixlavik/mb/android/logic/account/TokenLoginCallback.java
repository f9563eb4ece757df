package com.ixlavik.mb.android.logic.account;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.logic.entity.LoginInfo;
import com.ixlavik.mb.android.logic.entity.RequestToken;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

/**
 * Wraps a saved-token login. Success passes straight through; any failure retries as guest with a
 * fresh request token, and only a failure of that is reported.
 */
class TokenLoginCallback implements CallBackListerner<LoginInfo>{
    final  LoginManager loginManager;
    final CallBackListerner loginCallBackListerner;
    final Activity activity;
    final AccountService accountService;

    TokenLoginCallback(LoginManager loginManager,  CallBackListerner loginCallBackListerner, Activity activity, AccountService accountService) {
        this.loginManager = loginManager;
        this.loginCallBackListerner = loginCallBackListerner;
        this.activity = activity;
        this.accountService = accountService;
    }

    @Override
    public void onSuccess(LoginInfo info) {
        loginCallBackListerner.onSuccess(info);
    }

    @Override
    public void onFailure(ErrCode errCode) {
        // The error code is not logged or passed on.
        Logger.d("LoginMannager", "token login fail");
        DlogBridge.getInstance(activity).customEvent("US02000002");
        // Switched before authenticating, so that finishLogin saves guest and not the stale
        // Facebook or email type.
        accountService.setLoginType(LoginManager.LOGIN_TYPE_GUEST);
        // The stored pair was just refused, so the guest login starts from a fresh request token.
        accountService.requestRequestToken(activity, new CallBackListerner<RequestToken>() {
            @Override
            public void onSuccess(RequestToken token) {
                loginManager.authenticateAndFetchToken(activity, accountService, null, loginCallBackListerner);
            }

            @Override
            public void onFailure(ErrCode errCode) {
                loginCallBackListerner.onFailure(errCode);
            }
        });
    }
}
