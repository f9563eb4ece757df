/*
 * Checks product details two ways. The first is the script's SDK_GetProductionInfos event with ids
 * joined by "#", answered by Dist_Production_Infos, whose first param holds one JSON object per
 * id, also joined by "#". The second is getProductInfos for one subscription id, answered through
 * a PayJobs listener. The first object belongs to coins_100, so details come back in the order the
 * ids were given.
 */
package com.ixlavik.mb.android.logic.pay;

import static standin.start.Scripts.until;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ralrevia.luaext.EventPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.start.GameStart;

/** Product details from the store, for several ids (the script's event) and for one. */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoJobTest {
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void productDetailsForSeveralIdsAndForOne() throws Exception {
        Activity a = GameStart.launch();
        EventPlugin.Call("SDK_GetProductionInfos", "coins_100#coins_550", "inapp");
        String[] details = until(a, "Dist_Production_Infos").params.get(0).split("#");
        assertEquals(2, details.length);
        assertEquals("coins_100", new JSONObject(details[0]).getString("productId"));
        assertEquals("$4.99", new JSONObject(details[1]).getString("price"));

        PayJobs answer = new PayJobs();
        // The raw cast hands PayJobs over whatever the listener's type argument; the answer is
        // then cast back to String for parsing.
        TalveTroSdk.getProductInfos(a, "subs", "vip_month", (CallBackListerner) answer);
        JSONObject one = new JSONObject((String) answer.await(a));
        assertEquals("VIP Month", one.getString("title"));
        assertEquals("USD", one.getString("price_currency_code"));
    }
}
