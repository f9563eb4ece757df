/*
 * Two-method callback with no success payload: onSuccess takes no argument, and onFailure receives
 * the ErrCode.
 */
package com.ixlavik.mb.android.logic.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.ixlavik.mb.android.common.config.ErrCode;

/**
 * 初始化回调监听
 */
public interface InitCallBackListener extends ProguardInteface {
    void onSuccess();

    void onFailure(ErrCode errCode);

}
