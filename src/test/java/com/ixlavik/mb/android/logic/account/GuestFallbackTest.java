/*
 * Checks that cancelling the Google Play Games sign-in still ends the script's SDK_Login in a
 * login, as a guest. The test sends EventPlugin events, then checks the Dist_LoginSuccess_Ld
 * params, the calls the StubServer recorded, the latest toast and the analytics reports, in that
 * order.
 */
package com.ixlavik.mb.android.logic.account;

import static standin.start.Scripts.reports;
import static standin.start.Scripts.until;
import static standin.start.Scripts.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;
import com.ralrevia.luaext.EventPlugin;
import com.talvetro.football.soccer.revolution.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.gms.PlayGamesUser;
import standin.server.StubServer;
import standin.start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class GuestFallbackTest {
    @Test
    public void aCancelledGoogleSignInLogsInAsGuest() throws Exception {
        Activity a = GameStart.launch();
        // The answer has to be set before SDK_Login, because the sign-in reads it while that login
        // runs.
        PlayGamesUser.answer = PlayGamesUser.Answer.CANCEL;
        EventPlugin.Call("SDK_Login");
        List<String> login = until(a, "Dist_LoginSuccess_Ld").params;
        assertEquals("", login.get(7)); // a guest has no bound account
        List<StubServer.Call> auth = StubServer.get().calls("oauth/authenticate");
        // A single recorded authenticate call shows that the guest login was the only one sent to
        // the server.
        assertEquals(1, auth.size());
        assertEquals("16", auth.get(0).param("login_type"));
        assertEquals(a.getString(R.string.idreamskysdk_guest_login_hint), ShadowToast.getTextOfLatestToast());

        // The timing report arrives asynchronously, so the game runs until it appears before its
        // params are read.
        waitFor(a, () -> !reports("CustomEventFlow", "US02000061").isEmpty());
        assertEquals("Guest", reports("CustomEventFlow", "US02000061").get(0).get("EventParam"));
        assertEquals("Guest", AppEventsLogger.LOGGED.get(AppEventsLogger.LOGGED.size() - 1).params.getString("fb_registration_method"));
    }
}
