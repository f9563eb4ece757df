package com.ixlavik.mb.android.logic.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.ixlavik.mb.android.common.config.ErrCode;

/**
 * email绑定/更新结果回调监听
 */
public interface BindEmailCallBackListener extends ProguardInteface {

    /**
     * 绑定/更新成功回调
     */
    void onSuccess();

    /**
     * 绑定/更新失败回调
     */
    void onFailure(ErrCode code);
}
