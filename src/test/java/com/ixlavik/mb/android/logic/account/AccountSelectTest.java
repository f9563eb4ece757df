/*
 * Launches the game through GameStart and drives the SDK with EventPlugin.Call("SDK_Login"). It
 * waits through Scripts.until for Dist_LoginSuccess_Ld, whose third parameter is the player id.
 * The first login takes the Google account. The second asks in a dialog which player to use; a
 * positive answer keeps the same player and yields a timing report. The third login is refused in
 * its confirm, which gives a new player, an authenticate call with login_type "16" and the guest
 * toast.
 */
package com.ixlavik.mb.android.logic.account;

import static standin.start.Scripts.answerDialog;
import static standin.start.Scripts.confirm;
import static standin.start.Scripts.reports;
import static standin.start.Scripts.until;
import static standin.start.Scripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ralrevia.luaext.EventPlugin;
import com.talvetro.football.soccer.revolution.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.server.StubServer;
import standin.start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class AccountSelectTest {
    @Test
    public void aGoogleAccountWithAPlayerAsksWhichPlayerToUse() throws Exception {
        Activity a = GameStart.launch();
        EventPlugin.Call("SDK_Login");
        // params index 2 is the player id of the Google login.
        String google = until(a, "Dist_LoginSuccess_Ld").params.get(2);

        EventPlugin.Call("SDK_Login");
        // The dialog opens asynchronously, so the test waits for it before reading it.
        waitFor(a, () -> ShadowDialog.getLatestDialog() != null);
        Dialog select = ShadowDialog.getLatestDialog();
        // The dialog's text has to be the account-select hint and not some other prompt.
        assertEquals(a.getString(R.string.idreamskysdk_login_account_select_hint),
                ((TextView) select.findViewById(R.id.tv_content)).getText().toString());
        Thread.sleep(1200); // the user thinks: the wait is left out of the SDK's own time
        answerDialog(a, true);
        assertEquals(google, until(a, "Dist_LoginSuccess_Ld").params.get(2));
        // One US02000061 report per completed login, so the one at index 1 belongs to this second
        // login.
        waitFor(a, () -> reports("CustomEventFlow", "US02000061").size() == 2);
        Map<String, Object> timing = reports("CustomEventFlow", "US02000061").get(1);
        assertEquals("Google", timing.get("EventParam"));
        // ExtStr1 holds the total time and the SDK's own time, separated by a comma.
        String[] totalAndSdk = ((String) timing.get("ExtStr1")).split(",");
        // For example "3500,2100" leaves 1400, at least the 1200 ms slept, which shows the wait
        // went into the total only.
        assertTrue(Long.parseLong(totalAndSdk[0]) - Long.parseLong(totalAndSdk[1]) >= 1200);

        EventPlugin.Call("SDK_Login");
        confirm(a, false);
        assertNotEquals(google, until(a, "Dist_LoginSuccess_Ld").params.get(2));
        List<StubServer.Call> auth = StubServer.get().calls("oauth/authenticate");
        // The last authenticate call is the one the refused confirm led to.
        assertEquals("16", auth.get(auth.size() - 1).param("login_type"));
        assertEquals(a.getString(R.string.idreamskysdk_guest_login_hint), ShadowToast.getTextOfLatestToast());
    }
}
