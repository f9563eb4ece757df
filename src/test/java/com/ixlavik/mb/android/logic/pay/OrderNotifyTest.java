/*
 * Checks how a paid Google purchase is handled when its server notification fails. The purchase is
 * kept in OrderNotifyDb, sent again by resendUnnotified once the server is back, and removed when
 * accepted. The stored purchase is then passed straight to saveOrder to see how server answers are
 * mapped. An order that was already notified gives the payer a PayInfo and removes the row. A
 * changed sign gives CHECK_FAILURE and an unknown order gives ORDER_DOES_NOT_EXIST, and both keep
 * their row. One PayJobs collects each answer, and await clears it between calls.
 */
package com.ixlavik.mb.android.logic.pay;

import static standin.start.Scripts.until;
import static standin.start.Scripts.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.utils.FileUtil;
import com.ixlavik.mb.android.common.utils.SerializeUtil;
import com.ixlavik.mb.android.logic.entity.PayInfo;
import com.ixlavik.mb.android.logic.pay.db.OrderNotifyDb;
import com.ixlavik.mb.android.logic.pay.db.OrderNotifyManager;
import com.ralrevia.luaext.EventPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import standin.billing.PlayBilling;
import standin.device.StandInDevice;
import standin.server.PaymentEndpoints;
import standin.server.StubServer;

/** The purchase notification: kept while the server is down and sent again; the server's codes. */
@RunWith(RobolectricTestRunner.class)
public class OrderNotifyTest {
    @Test
    public void notificationIsResentThenServerCodesAreMapped() throws Exception {
        Activity a = PayJobs.loggedIn();
        PlayBilling.setPaid(true);
        EventPlugin.Call("SDK_Pay", "Coins", "coins_550", "4.99", "GAME-3", "http://game/cb");
        // once the store's screen is open the order exists; then the server goes down
        assertTrue(StandInDevice.idleUntil(() -> shadowOf(a).getLastIntentSenderRequest() != null));
        StubServer.stop();
        until(a, "Dist_PayFail");
        OrderNotifyDb db = OrderNotifyDb.getInstance(a.getApplication());
        // The one row left is the purchase whose notification failed.
        List<OrderNotifyDb.OrderQueryBean> rows = db.queryAll();
        assertEquals(1, rows.size());
        String orderId = rows.get(0).getOrderId();
        // The row's payParams are stored serialized; deserializing them gives the purchase map
        // that the direct saveOrder calls reuse and modify.
        HashMap<String, String> purchase = SerializeUtil.deserialize(rows.get(0).getPayParams());

        // the next start sends it again; once accepted it is removed
        StubServer.start(new JSONObject(FileUtil.readFile(a, "ixlavik/mb/config.txt")).getString("url"));
        OrderNotifyManager.getInstance().resendUnnotified();
        waitFor(a, () -> db.queryAll().isEmpty());
        assertTrue(PaymentEndpoints.ORDERS.get(orderId).notified);

        PayJobs answer = new PayJobs();
        OrderNotifyManager.getInstance().saveOrder("p", orderId, "coins_550", "google_pay", purchase, answer);
        // the server has it already: a success for the payer
        assertTrue(answer.await(a) instanceof PayInfo);
        assertFalse(db.hasOrder(orderId));
        // Replacing the sign makes the server's check fail, and the row is kept for a later
        // resend.
        purchase.put("sign", "0");
        OrderNotifyManager.getInstance().saveOrder("p", orderId, "coins_550", "google_pay", purchase, answer);
        assertEquals(ErrCode.CHECK_FAILURE, answer.await(a));
        assertTrue(db.hasOrder(orderId));
        // The order id in the purchase and the one passed to saveOrder both change to one the
        // server never created.
        purchase.put("orderId", "LD0");
        OrderNotifyManager.getInstance().saveOrder("p", "LD0", "coins_550", "google_pay", purchase, answer);
        assertEquals(ErrCode.ORDER_DOES_NOT_EXIST, answer.await(a));
        assertTrue(db.hasOrder("LD0"));
    }
}
