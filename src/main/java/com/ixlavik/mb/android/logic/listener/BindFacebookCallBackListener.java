package com.ixlavik.mb.android.logic.listener;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.logic.entity.PlayerInfo;

/**
 * Facebook绑定结果回调监听(与BindCallBackListener共用)
 */
public interface BindFacebookCallBackListener extends BindCallBackListener {

    /**
     * 绑定成功回调
     */
    @Override
    void onSuccess(PlayerInfo player);

    /**
     * 绑定失败回调
     * @param errCode  错误码
     */
    @Override
    void onFailure(ErrCode errCode);
}
