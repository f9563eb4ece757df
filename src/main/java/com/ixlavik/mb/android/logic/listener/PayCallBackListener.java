/*
 * Two-method callback. PayManager hands onSuccess the PayInfo that order saving produces, and
 * hands onFailure an ErrCode.
 */
package com.ixlavik.mb.android.logic.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.logic.entity.PayInfo;

public interface PayCallBackListener extends ProguardInteface {
    void onSuccess(PayInfo payInfo);

    void onFailure(ErrCode code);

}
