package com.ralrevia.googleplay;

import static standin.start.Scripts.fire;
import static standin.start.Scripts.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralrevia.luaext.EventPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import standin.billing.PlayBilling;
import standin.start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {
    @Test
    public void aPaidPurchaseIsOfferedAndConsumedAndAnUnpaidOneFails() throws Exception {
        Activity a = GameStart.launch();
        fire(a, "GooglePlay_Init");
        // Call returns the handler's results as strings; the first one here is the SKU as JSON.
        JSONObject sku = new JSONObject(EventPlugin.Call("GooglePlay_GetSkuDetail", "coins_550").get(0));
        assertEquals("coins_550", sku.getString("productId"));
        assertEquals("$4.99", sku.getString("price"));
        // With nothing owned, the check answers a single Dist_SuccessWithNothing.
        assertEquals(Collections.singletonList("Dist_SuccessWithNothing"), names(fire(a, "GooglePlay_CheckConsumableItems")));

        // Before setPaid the purchase fails, and its first param carries "6:Error".
        List<EventPlugin.Event> unpaid = fire(a, "GooglePlay_Purchase", "coins_100", "ORD-1");
        assertEquals(Collections.singletonList("Dist_PurchaseFail"), names(unpaid));
        assertTrue(unpaid.get(0).params.get(0).contains("6:Error"));

        PlayBilling.setPaid(true);
        List<EventPlugin.Event> paid = fire(a, "GooglePlay_Purchase", "coins_100", "ORD-2");
        assertEquals(Collections.singletonList("Dist_PurchaseSuccess"), names(paid));
        // The params are the product, the payload given to Purchase, the purchase data as JSON,
        // and a fourth value that must not be empty.
        List<String> p = paid.get(0).params;
        assertEquals("coins_100", p.get(0));
        assertEquals("ORD-2", p.get(1));
        JSONObject data = new JSONObject(p.get(2));
        assertEquals("coins_100", data.getString("productId"));
        // The JSON's developerPayload is the second argument of the Purchase event.
        assertEquals("ORD-2", data.getString("developerPayload"));
        assertFalse(p.get(3).isEmpty());

        // ConsumeItem takes no params, consumes the purchase on offer, and answers with only its
        // payload.
        List<EventPlugin.Event> consumed = fire(a, "GooglePlay_ConsumeItem");
        assertEquals(Collections.singletonList("Dist_ConsumeSuccess"), names(consumed));
        assertEquals(Collections.singletonList("ORD-2"), consumed.get(0).params);
        // consumed, so no longer owned
        assertEquals(Collections.singletonList("Dist_SuccessWithNothing"), names(fire(a, "GooglePlay_CheckConsumableItems")));
    }
}
