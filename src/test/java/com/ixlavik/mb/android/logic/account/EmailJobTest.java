/*
 * Logs in a guest, forced by cancelling Play Games, and runs the email password calls through
 * TalveTroSdk, reading each result with update(). Changing the password before an email is bound
 * fails. After the bind, a wrong old password is refused and the right one sets secret2, and an
 * email login with it returns the same player. A reset then sets secret3, after which the old
 * password fails and the new one logs in. Finally, input that is too short or not an email is
 * refused with no new update/password call reaching the server.
 */
package com.ixlavik.mb.android.logic.account;

import static standin.start.Scripts.confirm;
import static standin.start.Scripts.until;
import static standin.start.Scripts.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.logic.listener.UpdateEmailCallBackListener;
import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.gms.PlayGamesUser;
import standin.server.StubServer;
import standin.start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class EmailJobTest {
    @Test
    public void modifiesAndResetsTheEmailPassword() throws Exception {
        Activity a = GameStart.launch();
        PlayGamesUser.answer = PlayGamesUser.Answer.CANCEL;
        EventPlugin.Call("SDK_Login");
        String player = until(a, "Dist_LoginSuccess_Ld").params.get(2);
        // The player has no email bound yet, so the change is refused.
        assertEquals(ErrCode.ACCOUNT_IS_NOT_BOUND, update(a, l -> TalveTroSdk.modifyEmail(a, "secret1", "secret2", l)));
        EventPlugin.Call("SDK_BIND_MAIL", "em@example.com", "secret1", "");
        confirm(a, true);
        until(a, "Dist_Mail_Bind_Success");

        // MODIFY takes the old password, then the new one
        assertEquals(ErrCode.SERVER_RETURN_ERROR, update(a, l -> TalveTroSdk.modifyEmail(a, "wrong12", "secret2", l)));
        // The old password must match the one given at bind time.
        assertEquals("ok", update(a, l -> TalveTroSdk.modifyEmail(a, "secret1", "secret2", l)));
        EventPlugin.Call("SDK_LOGIN_MAIL", "em@example.com", "secret2");
        // An email login with the new password returns the same player id as the guest login.
        assertEquals(Arrays.asList(player), until(a, "Dist_Mail_Switch_Success").params);

        // A reset takes the email and the new password only, with no old password.
        EventPlugin.Call("SDK_RESET_MAIL", "em@example.com", "secret3");
        until(a, "Dist_Reset_Mail_Success");
        EventPlugin.Call("SDK_LOGIN_MAIL", "em@example.com", "secret2");
        // After the reset the password set by the change no longer works.
        assertEquals(Arrays.asList("LOGIN_USER_OR_PSW_ERROR"), until(a, "Dist_Mail_Switch_Failed").params);
        EventPlugin.Call("SDK_LOGIN_MAIL", "em@example.com", "secret3");
        assertEquals(Arrays.asList(player), until(a, "Dist_Mail_Switch_Success").params);

        // invalid input is refused before any request
        int sent = StubServer.get().calls("update/password").size();
        // The new password "1" is too short, so the call is refused; the next two are refused for
        // the name "em@" and for the short password.
        assertEquals(ErrCode.BIND_EMAIL_PASSWORD_ERROR, update(a, l -> TalveTroSdk.modifyEmail(a, "secret3", "1", l)));
        assertEquals(ErrCode.BIND_EMAIL_NAME_ERROR, update(a, l -> TalveTroSdk.resetEmail(a, "em@", "secret4", l)));
        assertEquals(ErrCode.BIND_EMAIL_PASSWORD_ERROR, update(a, l -> TalveTroSdk.resetEmail(a, "em@example.com", "1", l)));
        // An unchanged call count shows that none of the three invalid calls reached the server.
        assertEquals(sent, StubServer.get().calls("update/password").size());
    }

    /** Runs a password update and returns "ok" or its error code. */
    static Object update(Activity a, Consumer<UpdateEmailCallBackListener> call) throws Exception {
        // Holds "ok" or the ErrCode; an AtomicReference because the listener may answer on another
        // thread.
        AtomicReference<Object> got = new AtomicReference<>();
        call.accept(new UpdateEmailCallBackListener() {
            @Override
            public void onSuccess() {
                got.set("ok");
            }

            @Override
            public void onFailure(ErrCode code) {
                got.set(code);
            }
        });
        // Waits until either listener method has run, then returns what it set.
        waitFor(a, () -> got.get() != null);
        return got.get();
    }
}
