/*
 * Checks two starts. The first has no active network, and init reports NETWORK_ERROR through its
 * listener. The second runs with the network restored and a token, secret and device id already in
 * the SDK's preferences; it becomes ready without asking for any permission and reports the stored
 * device id.
 */
package com.talvetro.football.soccer.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.logic.listener.InitCallBackListener;
import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.start.GameStart;

/** A start without network, then a start with a stored login: no permission step. */
@RunWith(RobolectricTestRunner.class)
public class SecondStartTest {

    @Test
    public void noNetworkFailsThenStoredTokenSkipsThePermissionStep() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second start.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final ErrCode[] failure = new ErrCode[1];
        // The failure is asserted right after init returns, with no pumping, so it must be
        // delivered during the call.
        TalveTroSdk.init(Robolectric.buildActivity(Activity.class).setup().get(), new InitCallBackListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(ErrCode errCode) {
                failure[0] = errCode;
            }
        });
        assertEquals(ErrCode.NETWORK_ERROR, failure[0]);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // commit writes the preferences before the launch reads them.
        app.getSharedPreferences("ixlavik.mb.sdk", Context.MODE_PRIVATE).edit()
                .putString("access_token", "stored-key").putString("token_secret", "stored-secret")
                .putString("key_first_udid", "stored-device").commit();
        Activity activity = GameStart.launch();
        assertEquals("[ready]", String.valueOf(EventPlugin.Call("SDK_READY_TO_START")));
        // No permission was requested during this start.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The device id is the stored key_first_udid and is not derived again.
        assertEquals("[stored-device]", String.valueOf(EventPlugin.Call("GetDeviceId")));
    }
}
