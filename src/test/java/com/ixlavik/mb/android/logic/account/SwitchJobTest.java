/*
 * Walks one session through account switching. A guest binds an email, then switches to a new
 * Facebook player. Next it refuses and then accepts a new Google player, and finally goes back to
 * bound identities by Facebook and by email. Each switch is an EventPlugin event answered by a
 * matching Success or Failed event. confirm answers the dialog that offers a new player and
 * returns the dialog's text. The session ends by showing that malformed email logins fail without
 * calling account/inspect.
 */
package com.ixlavik.mb.android.logic.account;

import static standin.start.Scripts.confirm;
import static standin.start.Scripts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.facebook.FacebookUser;
import standin.gms.PlayGamesUser;
import standin.server.StubServer;
import standin.start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class SwitchJobTest {
    @Test
    public void switchesToFacebookGoogleAndEmailPlayers() throws Exception {
        Activity a = GameStart.launch();
        // Cancelling Google makes the first login a guest, and the email bound next belongs to
        // that guest player.
        PlayGamesUser.answer = PlayGamesUser.Answer.CANCEL;
        EventPlugin.Call("SDK_Login");
        String guest = until(a, "Dist_LoginSuccess_Ld").params.get(2);
        EventPlugin.Call("SDK_BIND_MAIL", "sw@example.com", "secret1", "");
        confirm(a, true);
        until(a, "Dist_Mail_Bind_Success");

        // a new Facebook identity makes a new player once the user confirms
        FacebookUser.userId = "fb-switch-1";
        EventPlugin.Call("SDK_SWITCH_FB");
        assertEquals("This Facebook account has no player yet. Create a new player with it?", confirm(a, true));
        String fbPlayer = until(a, "Dist_FB_Switch_Success").params.get(0);
        assertNotEquals(guest, fbPlayer);

        PlayGamesUser.answer = PlayGamesUser.Answer.SUCCESS;
        PlayGamesUser.playerId = "g-switch-1";
        EventPlugin.Call("SDK_SWITCH_GOOGLE");
        // Refusing the dialog makes the switch fail with LOGIN_FAIL; the second attempt is
        // accepted and creates a different player.
        assertEquals("This Google account has no player yet. Create a new player with it?", confirm(a, false));
        assertEquals(Arrays.asList("LOGIN_FAIL"), until(a, "Dist_Google_Switch_Failed").params);
        EventPlugin.Call("SDK_SWITCH_GOOGLE");
        confirm(a, true);
        assertNotEquals(fbPlayer, until(a, "Dist_Google_Switch_Success").params.get(0));

        // a bound identity switches straight to its player
        EventPlugin.Call("SDK_SWITCH_FB");
        // The Facebook identity is already bound to fbPlayer, so no dialog is answered and the
        // switch returns that player directly.
        assertEquals(Arrays.asList(fbPlayer), until(a, "Dist_FB_Switch_Success").params);
        EventPlugin.Call("SDK_LOGIN_MAIL", "sw@example.com", "secret1");
        // The email was bound to the guest, so logging in with it makes the guest the current
        // player again, as getOpenId confirms.
        assertEquals(Arrays.asList(guest), until(a, "Dist_Mail_Switch_Success").params);
        assertEquals(guest, LoginManager.getInstance().getOpenId());

        EventPlugin.Call("SDK_LOGIN_MAIL", "nobody@example.com", "secret1");
        assertEquals(Arrays.asList("USER_DOES_NOT_EXIST"), until(a, "Dist_Mail_Switch_Failed").params);
        // The count is taken before the next two logins, an address with nothing after the @ and a
        // password containing a space. Both must be refused before any inspect call, so the count
        // stays unchanged.
        int inspected = StubServer.get().calls("account/inspect").size();
        EventPlugin.Call("SDK_LOGIN_MAIL", "sw@", "secret1");
        assertEquals(Arrays.asList("BIND_EMAIL_NAME_ERROR"), until(a, "Dist_Mail_Switch_Failed").params);
        EventPlugin.Call("SDK_LOGIN_MAIL", "sw@example.com", "a b");
        assertEquals(Arrays.asList("BIND_EMAIL_PASSWORD_ERROR"), until(a, "Dist_Mail_Switch_Failed").params);
        assertEquals(inspected, StubServer.get().calls("account/inspect").size());
    }
}
