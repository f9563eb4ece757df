/*
 * Buys a subscription through googleSubs as a logged-in player with a paid store answer, then
 * reads the player's subscription list and checks it names the same order. Gson turns the PayInfo
 * and SubsList into JSON trees so their fields can be read by name. The same PayJobs serves both
 * calls because await clears its answer.
 */
package com.ixlavik.mb.android.logic.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.entity.PayInfo;
import com.ixlavik.mb.android.logic.entity.SubsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.billing.PlayBilling;
import standin.server.PaymentEndpoints;
import standin.server.StubServer;

/** A subscription bought through googleSubs, then the player's subscription list. */
@RunWith(RobolectricTestRunner.class)
public class SubsJobTest {
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void subscriptionThenTheList() throws Exception {
        Activity a = PayJobs.loggedIn();
        PlayBilling.setPaid(true);
        PayJobs answer = new PayJobs();
        TalveTroSdk.googleSubs(a, "vip_month", "GAME-2", "http://game/cb", answer);
        Object info = answer.await(a);
        // The answer is the assertion's message, so an ErrCode shows up if the purchase failed.
        assertTrue(String.valueOf(info), info instanceof PayInfo);
        String orderId = new Gson().toJsonTree(info).getAsJsonObject().get("orderId").getAsString();
        assertEquals("407", StubServer.get().calls("payments/create").get(0).param("paymethod"));
        // a subscription's purchase token goes as "token"
        assertTrue(StubServer.get().calls("glepay").get(0).params.containsKey("token"));
        assertTrue(PaymentEndpoints.ORDERS.get(orderId).notified);

        // The raw cast lets PayJobs listen for the list, which is then cast to SubsList.
        TalveTroSdk.getSubsList(a, (CallBackListerner) answer);
        JsonObject first = new Gson().toJsonTree((SubsList) answer.await(a)).getAsJsonObject()
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(orderId, first.get("order_id").getAsString());
        assertEquals("vip_month", first.get("p_identifier").getAsString());
        // Only the prefix of the store's transaction id is checked.
        assertTrue(first.get("original_transaction_id").getAsString().startsWith("GPA."));
    }
}
