/*
 * Links the token fetch to the final init step. A fetched token is posted to the SDK handler as an
 * InitDeviceTask using the manager's saved activity. A failure goes straight to the init listener
 * on whichever thread delivers it.
 */
package com.ixlavik.mb.android.logic.init;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;

class InitTokenCallback implements CallBackListerner<String> {
    final InitTokenTask task;
    InitTokenCallback(InitTokenTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String data) {
        InitManager.handler.post(
                new InitDeviceTask(task.manager, task.manager.activity, data, task.listener));
    }

    @Override
    public void onFailure(ErrCode errCode) {
        task.listener.onFailure(errCode);
    }
}
