/*
 * Follows the Facebook friend list through several states. It starts with a Google player who has
 * no Facebook bind, then the same player after binding Facebook user 1001. Next comes a second
 * Google player bound to 1002, and finally the first player logged in again. friends() asks for
 * the list and waits for either the JSON string or an ErrCode, so each assertion compares against
 * one of the two. The order matters because the StubServer keeps each bind for the later steps,
 * and the last step stops the server to get the failure code.
 */
package com.ixlavik.mb.android.logic.extend;

import static org.junit.Assert.assertEquals;
import static standin.start.Scripts.confirm;
import static standin.start.Scripts.until;
import static standin.start.Scripts.waitFor;

import android.app.Activity;

import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.account.LoginManager;
import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.facebook.FacebookUser;
import standin.gms.PlayGamesUser;
import standin.server.StubServer;
import standin.start.GameStart;

/** The Facebook friend list: before a bind, after one, and after a new login (token error, rebind, retry). */
@RunWith(RobolectricTestRunner.class)
public class FriendListJobTest {
    private Activity a;

    @Test
    public void friendListAfterFacebookBind() throws Exception {
        a = GameStart.launch();
        // The first player's Play Games id is saved so that player can log in again after the
        // second one.
        String first = PlayGamesUser.playerId;
        EventPlugin.Call("SDK_Login");
        until(a, "Dist_LoginSuccess_Ld");
        String openidA = LoginManager.getInstance().getOpenId();
        assertEquals(ErrCode.GET_FRIEND_LIST_FACEBOOK_UNBOUND, friends());

        FacebookUser.userId = "1001";
        EventPlugin.Call("SDK_BIND_FB");
        confirm(a, true);
        until(a, "Dist_FB_Bind_Success");
        assertEquals("{\"data\":[]}", friends());
        List<StubServer.Call> asked = StubServer.get().calls("sns/getFriendList");
        // The access_token is split on ":", and its second part must be the Facebook user id, so
        // the list was asked for with that user's token.
        assertEquals("1001", asked.get(0).param("access_token").split(":")[1]);

        // a second player binds another Facebook user: the first is their friend
        EventPlugin.Call("SDK_Exit");
        until(a, "Dist_Exit");
        // A different Play Games id makes the next login a new player.
        PlayGamesUser.playerId = "g2";
        EventPlugin.Call("SDK_Login");
        until(a, "Dist_LoginSuccess_Ld");
        String openidB = LoginManager.getInstance().getOpenId();
        FacebookUser.userId = "1002";
        EventPlugin.Call("SDK_BIND_FB");
        confirm(a, true);
        until(a, "Dist_FB_Bind_Success");
        // The second player's list holds the first player's Facebook id and openid, so friends are
        // matched through the bound Facebook users.
        assertEquals("{\"data\":[{\"id\":\"1001\",\"openid\":\"" + openidA + "\"}]}", friends());

        // logged in again, the SDK has no Facebook token: the server refuses, Facebook signs in, one retry
        EventPlugin.Call("SDK_Exit");
        until(a, "Dist_Exit");
        PlayGamesUser.playerId = first;
        EventPlugin.Call("SDK_Login");
        until(a, "Dist_LoginSuccess_Ld");
        // After the new login the SDK has no Facebook token. The server refuses, Facebook signs in
        // as this user, and the one retry succeeds.
        FacebookUser.userId = "1001";
        assertEquals("{\"data\":[{\"id\":\"1002\",\"openid\":\"" + openidB + "\"}]}", friends());
        FacebookUser.userId = "1002"; // not the bound Facebook user
        // Signing in as a Facebook user other than the bound one makes the retry fail with the
        // token error.
        assertEquals(ErrCode.GET_FRIEND_LIST_FACEBOOK_TOKEN_ERRO, friends());
        FacebookUser.answer = FacebookUser.Answer.CANCEL;
        // A cancelled Facebook sign-in is reported with the bind-cancel code, not with a
        // friend-list code.
        assertEquals(ErrCode.BIND_FACEBOOK_CANCLE, friends());

        // the server cannot be reached: the caller hears of it
        StubServer.stop();
        assertEquals(ErrCode.GET_FRIEND_FAIL, friends());
    }

    /**
     * Returns the list string or the ErrCode, whichever callback set the reference; waitFor keeps
     * the game running until one has.
     */
    private Object friends() throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        TalveTroSdk.getFriendList(a, new CallBackListerner<String>() {
            @Override
            public void onSuccess(String list) {
                got.set(list);
            }

            @Override
            public void onFailure(ErrCode code) {
                got.set(code);
            }
        });
        waitFor(a, () -> got.get() != null);
        return got.get();
    }
}
