/*
 * Generic result callback: onSuccess gets the typed data, onFailure gets an ErrCode. It extends
 * ProguardInteface, the keep-name marker.
 */
package com.ixlavik.mb.android.common.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.ixlavik.mb.android.common.config.ErrCode;

/**
 * The result of an SDK call: one of the two methods is called once.
 */
public interface CallBackListerner<T> extends ProguardInteface {
    void onSuccess(T data);

    void onFailure(ErrCode errCode);
}
