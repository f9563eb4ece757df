/*
 * Two-method callback: onSuccess delivers the PlayerInfo and onFailure the ErrCode, the same shape
 * as BindCallBackListener.
 */
package com.ixlavik.mb.android.logic.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.logic.entity.PlayerInfo;

public interface LoginCallBackListener extends ProguardInteface {
    void onSuccess(PlayerInfo player);

    void onFailure(ErrCode errCode);

}
