/*
 * One script takes a game through every bind path with the SDK's event calls and waits for the
 * matching Dist_ callback through until. A Google bind before login fails. A guest login, forced
 * by cancelling Play Games, then binds Facebook and Google after each confirm, and the bound types
 * add up. Email binds are checked for name and password before any request, then one succeeds.
 * Finally a second email is refused for a player who already has one, and the Google account is
 * refused for another Facebook player because the guest player holds it.
 */
package com.ixlavik.mb.android.logic.account;

import static standin.start.Scripts.confirm;
import static standin.start.Scripts.until;
import static org.junit.Assert.assertEquals;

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
public class BindJobTest {
    @Test
    public void aGuestBindsFacebookGoogleAndEmail() throws Exception {
        Activity a = GameStart.launch();
        StubServer server = StubServer.get();
        EventPlugin.Call("SDK_BIND_GOOGLE");
        // No player is logged in yet, so the Google bind fails at once.
        assertEquals(Arrays.asList("BIND_GOOGLE_FAIL"), until(a, "Dist_Google_Bind_Failed").params);

        // With Play Games cancelled, the login falls back to a guest player, whose id is read from
        // params index 2.
        PlayGamesUser.answer = PlayGamesUser.Answer.CANCEL;
        EventPlugin.Call("SDK_Login");
        String openid = until(a, "Dist_LoginSuccess_Ld").params.get(2);

        FacebookUser.userId = "fb-bind-1";
        EventPlugin.Call("SDK_BIND_FB", openid);
        // confirm answers the dialog and returns its text, so the wording is checked as well.
        assertEquals("Bind your guest progress to your Facebook account?", confirm(a, true));
        assertEquals(Arrays.asList(openid, "facebook"), until(a, "Dist_FB_Bind_Success").params);

        PlayGamesUser.answer = PlayGamesUser.Answer.SUCCESS;
        PlayGamesUser.playerId = "g-bind-1";
        EventPlugin.Call("SDK_BIND_GOOGLE");
        assertEquals("Bind your guest progress to your Google account?", confirm(a, true));
        // After the second bind the types come back joined by "#", in the order they were bound.
        assertEquals(Arrays.asList("facebook#google", openid), until(a, "Dist_Google_Bind_Success").params);

        // the email and the password are checked before any dialog or request
        EventPlugin.Call("SDK_BIND_MAIL", "not-an-email", "secret1", "");
        assertEquals(Arrays.asList("BIND_EMAIL_NAME_ERROR"), until(a, "Dist_Mail_Bind_Failed").params);
        EventPlugin.Call("SDK_BIND_MAIL", "ann@example.com", "123", "");
        assertEquals(Arrays.asList("BIND_EMAIL_PASSWORD_ERROR"), until(a, "Dist_Mail_Bind_Failed").params);
        // The two account calls so far are the Facebook and Google binds; the refused emails added
        // none.
        assertEquals(2, server.calls("sns/account").size());

        EventPlugin.Call("SDK_BIND_MAIL", "ann@example.com", "secret1", "http://notify.example/");
        assertEquals("Bind your guest progress to your Email account?", confirm(a, true));
        assertEquals(Arrays.asList("ann@example.com"), until(a, "Dist_Mail_Bind_Success").params);
        // Index 2 is the third account call, which is this email bind.
        assertEquals("23", server.calls("sns/account").get(2).param("login_type"));

        // this player has an email already; the Google account belongs to the guest player
        EventPlugin.Call("SDK_BIND_MAIL", "bob@example.com", "secret1", "");
        confirm(a, true);
        assertEquals(Arrays.asList("BIND_FAIL_USER_BINDED"), until(a, "Dist_Mail_Bind_Failed").params);
        FacebookUser.userId = "fb-bind-2";
        // Switches to a new Facebook player whose progress does not hold that Google account.
        EventPlugin.Call("SDK_SWITCH_FB");
        confirm(a, true);
        until(a, "Dist_FB_Switch_Success");
        EventPlugin.Call("SDK_BIND_GOOGLE");
        confirm(a, true);
        assertEquals(Arrays.asList("BIND_FAIL_BINDED"), until(a, "Dist_Google_Bind_Failed").params);
    }
}
