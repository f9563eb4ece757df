/*
 * Drives purchases through the script's SDK_Pay event and checks four cases in turn. Each refusal
 * before the store comes first, then an unpaid store answer, then a paid purchase whose
 * notification the server receives. pay() sends the event with a fixed price and game info and
 * returns the first pay event as text, so each assertion compares the event name together with its
 * params. The checks share one session, and the payments/create and glepay counts depend on that
 * order: the three early refusals create no order, and each store attempt creates one.
 */
package com.ixlavik.mb.android.logic.pay;

import static standin.start.Scripts.reports;
import static standin.start.Scripts.until;
import static standin.start.Scripts.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.logic.pay.db.OrderNotifyDb;
import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.billing.PlayBilling;
import standin.server.PaymentEndpoints;
import standin.server.StubServer;
import standin.start.GameStart;

/** A purchase from the script's SDK_Pay: the checks before it, unpaid, then paid and notified. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    private static String pay(Activity a, String productId) throws Exception {
        EventPlugin.Call("SDK_Pay", "Coins", productId, "0.99", "GAME-1", "http://game/cb");
        // until with two names stops at whichever event comes first; its text is the name followed
        // by the params, e.g. "Dist_PayFail [NEED_LOGIN_FRIST]", and here it is wrapped in
        // brackets.
        return "[" + until(a, "Dist_PayFail", "Dist_PaySuccess") + "]";
    }

    @Test
    public void payFromTheScript() throws Exception {
        Activity a = GameStart.launch();
        // No login has happened yet in this session.
        assertEquals("[Dist_PayFail [NEED_LOGIN_FRIST]]", pay(a, "coins_100"));
        EventPlugin.Call("SDK_Login");
        until(a, "Dist_LoginSuccess_Ld");
        assertEquals("[Dist_PayFail [PARAM_ERROR]]", pay(a, ""));
        // coins_999 is an id the billing client has no product for, so the product lookup fails
        // before any order is made.
        assertEquals("[Dist_PayFail [GET_GOOGLE_PRODUCT_ERROR]]", pay(a, "coins_999"));
        // the store answers unpaid: the order was made, nothing is notified
        assertEquals("[Dist_PayFail [BILLING_RESPONSE_RESULT_ERROR]]", pay(a, "coins_100"));
        StubServer server = StubServer.get();
        assertEquals(1, server.calls("payments/create").size());
        assertEquals(0, server.calls("glepay").size());

        PlayBilling.setPaid(true);
        assertEquals("[Dist_PaySuccess [coins_100, ]]", pay(a, "coins_100"));
        // Index 0 is the unpaid attempt's order, so index 1 is the paid one's.
        StubServer.Call create = server.calls("payments/create").get(1);
        assertEquals("GAME-1", create.param("extral_info"));
        assertEquals("0.99", create.param("price"));
        String orderId = server.calls("glepay").get(0).param("orderId");
        // The glepay call's orderId is the key in the server's ORDERS map; notified is checked on
        // that entry.
        assertTrue(PaymentEndpoints.ORDERS.get(orderId).notified);
        assertEquals(SkynetCache.getInstance().getPlayerId(), PaymentEndpoints.ORDERS.get(orderId).playerId);
        // An empty table shows the accepted notification left nothing to resend.
        assertTrue(OrderNotifyDb.getInstance(a.getApplication()).queryAll().isEmpty());

        AppsFlyerLib.Event af = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
        assertEquals("af_purchase", af.name);
        assertEquals("coins_100", af.values.get("af_content_id"));
        AppEventsLogger.Logged fb = AppEventsLogger.LOGGED.get(AppEventsLogger.LOGGED.size() - 1);
        assertEquals(AppEventsLogger.PURCHASED, fb.name);
        assertEquals(orderId, fb.params.getString(AppEventsConstants.EVENT_PARAM_CONTENT_ID));
        // Both reports are sent asynchronously, so the game runs until both have arrived.
        waitFor(a, () -> !reports("CustomEventFlow", "US02000503").isEmpty() && !reports("CustomEventFlow", "US02000509").isEmpty());
    }
}
