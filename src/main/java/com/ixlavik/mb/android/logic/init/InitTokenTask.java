/*
 * Runs on the SDK handler thread to fetch the access token. It passes the application context and
 * GameConfig's game id to RequestHelper.getUdid, and InitTokenCallback either continues or fails
 * initialization. It needs manager.activity, which InitManager.init sets before posting any task.
 */
package com.ixlavik.mb.android.logic.init;

import android.content.Context;

import com.ixlavik.mb.android.common.data.GameConfig;
import com.ixlavik.mb.android.common.utils.RequestHelper;
import com.ixlavik.mb.android.logic.listener.InitCallBackListener;

final class InitTokenTask implements Runnable {
    final InitManager manager;
    final InitCallBackListener listener;
    InitTokenTask(InitManager manager, InitCallBackListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Context context = manager.activity.getApplication();
        String gameId = GameConfig.getInstance().getGameId();
        RequestHelper.getUdid(context, gameId, new InitTokenCallback(this));
    }
}
