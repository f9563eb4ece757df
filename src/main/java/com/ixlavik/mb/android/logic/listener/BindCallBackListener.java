/*
 * Two-method callback: onSuccess delivers a PlayerInfo and onFailure an ErrCode.
 * BindFacebookCallBackListener redeclares both methods unchanged.
 */
package com.ixlavik.mb.android.logic.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.logic.entity.PlayerInfo;

public interface BindCallBackListener extends ProguardInteface {
    void onSuccess(PlayerInfo playerInfo);

    void onFailure(ErrCode code);

}
