/*
 * Gives the pay tests a started game with a logged-in player, and one listener that accepts both
 * pay and generic callbacks. The listener stores whichever answer arrives last in a single field.
 * await runs the game until an answer exists, returns it and clears the field, so the same object
 * can wait for the next call.
 */
package com.ixlavik.mb.android.logic.pay;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.entity.PayInfo;
import com.ixlavik.mb.android.logic.listener.PayCallBackListener;
import com.ralrevia.luaext.EventPlugin;

import standin.start.GameStart;
import standin.start.Scripts;

/** What the pay tests share: a started game with a logged-in player, and waiting for answers. */
final class PayJobs implements PayCallBackListener, CallBackListerner<Object> {
    /**
     * volatile so an answer set by a callback on another thread is seen by the waiting condition.
     */
    private volatile Object answer;

    @Override
    public void onSuccess(PayInfo payInfo) {
        answer = payInfo;
    }

    @Override
    public void onSuccess(Object data) {
        answer = data;
    }

    @Override
    public void onFailure(ErrCode code) {
        answer = code;
    }

    /** Runs the game until a callback answers (at most 20 s); takes the answer. */
    Object await(Activity a) throws Exception {
        Scripts.waitFor(a, () -> answer != null);
        Object got = answer;
        // Without this reset, the next await would return the previous answer at once.
        answer = null;
        return got;
    }

    static Activity loggedIn() throws Exception {
        Activity a = GameStart.launch();
        EventPlugin.Call("SDK_Login");
        Scripts.until(a, "Dist_LoginSuccess_Ld");
        return a;
    }
}
