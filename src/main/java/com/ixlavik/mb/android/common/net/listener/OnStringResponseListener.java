/*
 * Callback that takes a result code and a string; instances carry 0 for success and 1 for error.
 */
package com.ixlavik.mb.android.common.net.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;

public abstract class OnStringResponseListener implements ProguardInteface {
    public int RESULT_SUCCESS = 0;
    public int RESULT_ERROR = 1;


    public abstract void onReslut(int resultCode, String result);
}
