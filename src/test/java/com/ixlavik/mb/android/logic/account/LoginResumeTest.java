/*
 * Checks two things about a login after a switch to a new Facebook player. First, it resumes that
 * player from the stored token without asking the server for a new request token. Second, once the
 * server forgets the token, the login falls back to a guest. The steps build on each other: a
 * Google login, the Facebook switch, a resumed login, then a login after the server's token map
 * has been cleared through reflection.
 */
package com.ixlavik.mb.android.logic.account;

import static standin.start.Scripts.confirm;
import static standin.start.Scripts.reports;
import static standin.start.Scripts.until;
import static standin.start.Scripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.server.AccountEndpoints;
import standin.server.StubServer;
import standin.start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class LoginResumeTest {
    @Test
    public void aFacebookLoginResumesFromTheStoredTokenAndFallsBackToGuestWhenRefused() throws Exception {
        Activity a = GameStart.launch();
        StubServer server = StubServer.get();
        EventPlugin.Call("SDK_Login");
        until(a, "Dist_LoginSuccess_Ld");
        EventPlugin.Call("SDK_SWITCH_FB");
        confirm(a, true); // a new player for this Facebook account
        String facebookPlayer = until(a, "Dist_FB_Switch_Success").params.get(0);

        // Counting request_token calls before the resumed login lets the test prove that the
        // resume sent none.
        int tokens = server.calls("oauth/request_token").size();
        EventPlugin.Call("SDK_Login");
        List<String> resumed = until(a, "Dist_LoginSuccess_Ld").params;
        assertEquals(facebookPlayer, resumed.get(2));
        assertEquals("facebook", resumed.get(7));
        assertEquals(tokens, server.calls("oauth/request_token").size());
        // The first login and the resumed one each send a timing report; the second report, at
        // index 1, is the one that must carry "Token".
        waitFor(a, () -> reports("CustomEventFlow", "US02000061").size() == 2);
        assertEquals("Token", reports("CustomEventFlow", "US02000061").get(1).get("EventParam"));

        // the server no longer knows the stored pair: the login goes on as the device's guest
        Field known = AccountEndpoints.class.getDeclaredField("tokens");
        known.setAccessible(true);
        ((Map<?, ?>) known.get(server.accounts)).clear();
        EventPlugin.Call("SDK_Login");
        assertNotEquals(facebookPlayer, until(a, "Dist_LoginSuccess_Ld").params.get(2));
        // The latest authenticate call must carry the same login_type that the cancelled-Google
        // guest login sends.
        assertEquals("16", server.calls("oauth/authenticate").get(server.calls("oauth/authenticate").size() - 1).param("login_type"));
    }
}
