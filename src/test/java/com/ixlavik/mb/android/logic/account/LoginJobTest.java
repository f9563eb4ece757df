/*
 * Follows one Google player through four logins. The first login registers a new player, then a
 * logout follows, then a second login must find the same player, and a last login is refused by
 * the server. Each step starts with an EventPlugin call and waits for the matching Dist_ event.
 * Assertions then read the event's params, the StubServer's recorded calls, stored preferences and
 * the analytics reports. All steps share one activity and one StubServer, so their order matters:
 * the second login counts as returning only because the first one registered the player.
 */
package com.ixlavik.mb.android.logic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static standin.start.Scripts.reports;
import static standin.start.Scripts.until;
import static standin.start.Scripts.waitFor;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.ixlavik.mb.android.common.utils.SharedPreferencesUtil;
import com.ralrevia.luaext.EventPlugin;
import com.talvetro.tool.adtrack.AdsTrackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.gms.PlayGamesUser;
import standin.server.StubServer;
import standin.start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Test
    public void aNewGooglePlayerRegistersAndLogoutEndsTheSession() throws Exception {
        Activity a = GameStart.launch();
        StubServer server = StubServer.get();
        EventPlugin.Call("SDK_Login");
        List<String> login = until(a, "Dist_LoginSuccess_Ld").params;
        // Position 2 of the success params is kept as the player's openid and compared again after
        // the second login.
        String openid = login.get(2);
        assertEquals("google", login.get(5));
        assertEquals("10086", login.get(6));
        assertEquals("google", login.get(7));
        assertEquals(PlayGamesUser.playerId, server.calls("oauth/authenticate").get(0).param("userId"));
        // Only the presence of oauth_verifier is checked, not its value.
        assertNotNull(server.calls("oauth/access_token").get(0).param("oauth_verifier"));

        waitFor(a, () -> !reports("PlayerRegister").isEmpty() && !reports("CustomEventFlow", "US02000061").isEmpty());
        assertEquals(openid, reports("PlayerRegister").get(0).get("vOpenId"));
        Map<String, Object> timing = reports("CustomEventFlow", "US02000061").get(0);
        assertEquals("Google", timing.get("EventParam"));
        assertEquals("0-10", timing.get("EventParamValue"));

        // The ad tracker's request count is taken before the logout so the second login can be
        // shown to add no ad request.
        int ads = AdsTrackManager.getInstance().requests.size();
        EventPlugin.Call("SDK_Exit");
        until(a, "Dist_Exit");
        // After Dist_Exit, the manager, the stored access token and the last login type are all
        // reset. The default 0 passed to getInt differs from the expected -1, so a key that was
        // removed instead of reset would fail.
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertEquals("", LoginManager.getInstance().getOpenId());
        assertEquals("", SharedPreferencesUtil.getString("access_token"));
        assertEquals(-1, SharedPreferencesUtil.getInt("key_last_login_type", 0));

        // the same Google account logs in again as the same player, and no longer as a new one
        EventPlugin.Call("SDK_Login");
        assertEquals(openid, until(a, "Dist_LoginSuccess_Ld").params.get(2));
        // Each login sends one PlayerLogin report, so two are awaited, while PlayerRegister must
        // stay at the one from the first login.
        waitFor(a, () -> reports("PlayerLogin").size() == 2);
        assertEquals(1, reports("PlayerRegister").size());
        List<AppsFlyerLib.Event> af = AppsFlyerLib.getInstance().events;
        assertEquals("af_login", af.get(af.size() - 1).name);
        assertEquals(ads, AdsTrackManager.getInstance().requests.size());

        // Routing request_token to an error reply makes the third login end in Dist_LoginFailed_Ld
        // instead of a success.
        server.route("oauth/request_token", call -> server.reply("E00000005", null));
        EventPlugin.Call("SDK_Login");
        until(a, "Dist_LoginFailed_Ld");
    }
}
