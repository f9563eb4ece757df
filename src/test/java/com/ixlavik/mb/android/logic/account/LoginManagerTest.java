/*
 * Checks that LoginManager.login, called on a bare Robolectric activity without GameStart.launch,
 * reports ErrCode.LOGIN_FAIL to its listener. The failure is read right after login returns, so
 * the test relies on the callback having run by then.
 */
package com.ixlavik.mb.android.logic.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.logic.entity.PlayerInfo;
import com.ixlavik.mb.android.logic.listener.LoginCallBackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    @Test
    public void loginBeforeInitFails() {
        // setup only drives the activity through its creation lifecycle; nothing of the game is
        // started here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<ErrCode> failure = new AtomicReference<>();
        LoginManager.getInstance().login(activity, new LoginCallBackListener() {
            @Override
            public void onSuccess(PlayerInfo info) {
            }

            @Override
            public void onFailure(ErrCode code) {
                failure.set(code);
            }
        });
        // If onFailure had not run yet, failure.get() would still be null and this assertion would
        // fail.
        assertEquals(ErrCode.LOGIN_FAIL, failure.get());
    }
}
