/*
 * Handles the server's reply to a bind request. On success, an email bind finishes at once. Any
 * other type records the login type and refreshes the login info, and LoginInfoCallback then
 * delivers the final result. On failure, server error codes are mapped to ErrCode values before
 * the caller is told.
 */
package com.ixlavik.mb.android.logic.account;

import android.app.Activity;
import android.util.Log;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.common.utils.SharedPreferencesUtil;
import com.ixlavik.mb.android.logic.entity.Account;
import com.ixlavik.mb.android.logic.listener.BindCallBackListener;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

class BindResponseListener extends OnHttpResponseListener<Account> {
    /**
     * These fields stay package-visible because LoginInfoCallback reads the activity and the
     * caller's listener through its reference to this object after the refresh.
     */
    final BindManager bindManager;
    final int loginType;
    final Activity activity;
    final BindCallBackListener callbackListener;

    BindResponseListener(BindManager bindManager, int loginType, Activity activity, BindCallBackListener callbackListener) {
        this.bindManager = bindManager;
        this.loginType = loginType;
        this.activity = activity;
        this.callbackListener = callbackListener;
    }

    @Override
    public void onSuccess(Account account) {
        Logger.debug("BindManager", "bind " + loginType + " success");

        //log DLog
        DlogBridge.getInstance(activity).customEvent("US02000104");

        // 邮箱绑定回调成功
        if (loginType == LoginManager.LOGIN_TYPE_EMAIL) {
            // An email bind reports success with no player data, and the login info is not
            // refreshed.
            callbackListener.onSuccess(null);
        } else {
            // 更新最后登录信息
            SharedPreferencesUtil.putInt("key_last_login_type", loginType);

            // 重新fetch数据
            LoginManager.getInstance().fetchLoginInfo(activity, new AccountService(), new LoginInfoCallback(this));
        }
    }

    @Override
    public void onFailure(String errcode, String errmsg) {
        Logger.warn("BindManager", "bind " + loginType + " fail :" + errmsg);

        //log DLog
        DlogBridge.getInstance(activity).customEvent("US02000105");
        // An email failure logs an extra event on top of the general failure event.
        if (loginType == LoginManager.LOGIN_TYPE_EMAIL) {
            DlogBridge.getInstance(activity).customEvent("US02000109");
        }

        // The default is BIND_FAIL. E0000000E becomes BIND_FAIL_BINDED, and E0000000H or E0000000F
        // becomes BIND_FAIL_USER_BINDED, each with its own event. For example, "E0000000F" fails
        // the first test and matches the second, so the caller gets BIND_FAIL_USER_BINDED.
        ErrCode errCode = ErrCode.BIND_FAIL;
        if (errcode.equals("E0000000E")) {
            DlogBridge.getInstance(activity).customEvent("US02000110");
            errCode = ErrCode.BIND_FAIL_BINDED;
        }
        if (errcode.equals("E0000000H") || errcode.equals("E0000000F")) {
            DlogBridge.getInstance(activity).customEvent("US02000111");
            errCode = ErrCode.BIND_FAIL_USER_BINDED;
        }
        Log.e("BindManager",errmsg);
        callbackListener.onFailure(errCode);
    }
}
