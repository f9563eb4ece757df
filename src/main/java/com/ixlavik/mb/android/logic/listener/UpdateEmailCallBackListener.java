package com.ixlavik.mb.android.logic.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.ixlavik.mb.android.common.config.ErrCode;

/**
 * email更新结果回调监听
 */
public interface UpdateEmailCallBackListener extends ProguardInteface {

    /**
     * 更新成功回调
     */
    void onSuccess();

    /**
     * 更新失败回调
     */
    void onFailure(ErrCode code);
}
