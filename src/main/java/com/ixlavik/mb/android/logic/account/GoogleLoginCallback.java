/*
 * Receives the Google sign-in result inside LoginManager's login flow and records the Google wait
 * on the shared LoginManager on either outcome. Success builds an InspectRequest from the user id,
 * signs it with accountService's token pair and sends it, leaving the rest to InspectCallback.
 * Failure logs two events and restarts as a guest through authenticateAndFetchToken, handing on
 * the same final listener.
 */
package com.ixlavik.mb.android.logic.account;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.request.InspectRequest;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.Date;

/**
 * Continues login after the Google step. On success it asks the server to inspect the returned
 * user id. On failure it falls back to guest login, so Google errors never reach the caller
 * directly.
 */
class GoogleLoginCallback implements CallBackListerner<String> {
    final LoginManager loginManager;
    final Activity activity;
    final AccountService accountService;
    final long googleAuthStartTime;
    final CallBackListerner loginCallBackListerner;

    GoogleLoginCallback(LoginManager loginManager, long googleAuthStartTime,
                        Activity activity,
                        AccountService accountService,
                        CallBackListerner loginCallBackListerner) {
        this.loginManager = loginManager;
        this.googleAuthStartTime = googleAuthStartTime;
        this.activity = activity;
        this.accountService = accountService;
        this.loginCallBackListerner = loginCallBackListerner;
    }

    @Override
    public void onSuccess(final String userId) {
        // Recorded on both outcomes so the Google wait is left out of the SDK time.
        loginManager.googleAuthTime = new Date().getTime() - googleAuthStartTime;
        // Start of the server inspect step, passed to InspectCallback together with the user id.
        final long requestTime = new Date().getTime();
        final InspectRequest inspectRequest = InspectRequest.create(new LoginParamsMap(GoogleLoginCallback.this, userId), new InspectCallback(GoogleLoginCallback.this, requestTime, userId));
        // Signed with the token pair accountService holds after the request-token step.
        inspectRequest.setSignKeys(accountService.getTokenKey(), accountService.getTokenSecret());
        inspectRequest.send();
    }

    @Override
    public void onFailure(ErrCode errCode) {
        loginManager.googleAuthTime = new Date().getTime() - googleAuthStartTime;
        DlogBridge.getInstance(activity).customEvent("US02000005");
        DlogBridge.getInstance(activity).customEvent("US02000002");
        // Set before authenticating, so finishLogin saves and reports the guest type instead of
        // Google.
        accountService.setLoginType(LoginManager.LOGIN_TYPE_GUEST);
        // A null map means no extra parameters, as in LoginManager's own guest login. The same
        // final listener is passed on, so it still clears loginInProgress.
        loginManager.authenticateAndFetchToken(activity, accountService, null, loginCallBackListerner);
    }

}
