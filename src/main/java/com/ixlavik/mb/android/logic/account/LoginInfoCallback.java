package com.ixlavik.mb.android.logic.account;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.entity.LoginInfo;
import com.ixlavik.mb.android.logic.entity.PlayerInfo;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

/**
 * Finishes a Google or Facebook bind by keeping the refreshed bound account types in the current
 * login and turning the refreshed login info into a PlayerInfo for the caller.
 */
class LoginInfoCallback implements CallBackListerner<LoginInfo> {

    final BindResponseListener bindResponseListener;

    LoginInfoCallback(BindResponseListener bindResponseListener) {
        this.bindResponseListener = bindResponseListener;
    }

    @Override
    public void onSuccess(LoginInfo loginInfo) {
        LoginManager.getInstance().loginInfo.setAccountInfo(loginInfo.getAccountInfo());
        PlayerInfo playerInfo = new PlayerInfo();
        // Expects loginInfo with a non-null open id and account info.
        playerInfo.setOpenid(loginInfo.getOpenId().getOpenid());
        playerInfo.setSessionid(loginInfo.getOpenId().getSessionid());
        playerInfo.setBindAccountTypes(loginInfo.getAccountInfo().getAccount());

        bindResponseListener.callbackListener.onSuccess(playerInfo);
    }

    @Override
    public void onFailure(ErrCode errcode) {
        // log DLog
        DlogBridge.getInstance(bindResponseListener.activity).customEvent("US02000105");
        // The bind already succeeded on the server, so a failed refresh still reports success,
        // with null player info.
        bindResponseListener.callbackListener.onSuccess(null);
    }
}
