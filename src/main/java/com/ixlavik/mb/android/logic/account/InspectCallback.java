/*
 * Handles the inspect response in the login flow, reading the activity, login manager, account
 * service and caller listener from the GoogleLoginCallback it holds. On success it logs how long
 * the request took. It then either shows an account-select dialog answered by SelectUserCallback,
 * or goes straight to authenticateAndFetchToken with LoginUserIdParams. userId is kept for the
 * parameter maps built later.
 */
package com.ixlavik.mb.android.logic.account;

import android.text.TextUtils;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.ResourceUtil;
import com.ixlavik.mb.android.common.utils.SharedPreferencesUtil;
import com.ixlavik.mb.android.logic.entity.Inspect;
import com.ixlavik.mb.android.logic.login.DialogHelper;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.Date;

class InspectCallback extends OnHttpResponseListener<Inspect> {
    final GoogleLoginCallback callback;
    final long requestTime;
    final String userId;

    InspectCallback(GoogleLoginCallback callback, long requestTime, String userId) {
        this.callback = callback;
        this.requestTime = requestTime;
        this.userId = userId;
    }

    @Override
    public void onSuccess(Inspect inspectResult) {

        // The label is elapsed milliseconds as text: a requestTime of 1000 read at 1350 gives
        // "350".
        DlogBridge.getInstance(callback.activity).customEventWithLabel("US02000063", (new Date().getTime() - requestTime) + "");
        // an existing player with a previous login lets the user choose the account
        if (!TextUtils.isEmpty(inspectResult.getPlayerId())
                && SharedPreferencesUtil.getInt("key_last_login_type", -1) != -1) {
            // Taken before the dialog opens, so SelectUserCallback can measure how long the user
            // took to answer.
            final long selectUserStartTime = new Date().getTime();
            DialogHelper.showConfirmDialog(callback.activity,
                    callback.activity.getString(ResourceUtil.getResourceId(callback.activity.getPackageName(), "string", "idreamskysdk_login_account_select_hint")),
                    new SelectUserCallback(InspectCallback.this, selectUserStartTime));
        } else {
            callback.loginManager.authenticateAndFetchToken(callback.activity,
                    callback.accountService,
                    new LoginUserIdParams(InspectCallback.this),
                    callback.loginCallBackListerner);
        }

    }

    @Override
    public void onFailure(String code, String message) {
        // The server's code and message are dropped; every failure reaches the caller as
        // SERVER_RETURN_ERROR.
        callback.loginCallBackListerner.onFailure(ErrCode.SERVER_RETURN_ERROR);
    }
}
