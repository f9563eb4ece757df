/*
 * Answers the account-select dialog raised by InspectCallback. Either outcome first stores in
 * loginManager.selectUserTime how long the dialog stayed open, then calls
 * authenticateAndFetchToken. A success sends SelectedUserParams with the inspected userId. A
 * failure logs an event, switches the login type to guest and sends null params.
 */
package com.ixlavik.mb.android.logic.account;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.Date;

class SelectUserCallback implements CallBackListerner {
    final InspectCallback inspectCallback;
    final long selectUserStartTime;

    SelectUserCallback(InspectCallback inspectCallback, long selectUserStartTime) {
        this.inspectCallback = inspectCallback;
        this.selectUserStartTime = selectUserStartTime;
    }

    @Override
    public void onSuccess(Object o) {
        // Elapsed milliseconds since the dialog opened: a dialog opened at 5000 and answered at
        // 8200 gives 3200.
        inspectCallback.callback.loginManager.selectUserTime = new Date().getTime() - selectUserStartTime;
        inspectCallback.callback.loginManager.authenticateAndFetchToken(inspectCallback.callback.activity,
                inspectCallback.callback.accountService,
                new SelectedUserParams(SelectUserCallback.this),
                inspectCallback.callback.loginCallBackListerner);
    }

    @Override
    public void onFailure(ErrCode errCode) {
        inspectCallback.callback.loginManager.selectUserTime = new Date().getTime() - selectUserStartTime;
        DlogBridge.getInstance(inspectCallback.callback.activity).customEvent("US02000002");
        // The guest type is set before the call, which then gets no parameter map at all.
        inspectCallback.callback.accountService.setLoginType(LoginManager.LOGIN_TYPE_GUEST);
        inspectCallback.callback.loginManager.authenticateAndFetchToken(inspectCallback.callback.activity,
                inspectCallback.callback.accountService,
                null,
                inspectCallback.callback.loginCallBackListerner);
    }
}
