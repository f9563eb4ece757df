/*
 * Fires each data-flow event with string params and checks that the report server receives it as a
 * report whose named fields hold those values in order. The reports are sent while the start runs,
 * so the test waits until all five have arrived before it compares any of them.
 */
package com.ralrevia.ldsdk;

import static standin.start.Scripts.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import standin.start.Scripts;
import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class DataFlowTest {
    @Test
    public void eachDataFlowReachesTheReportServerWithItsValues() throws Exception {
        Activity a = GameStart.launch();
        // a value that is not a decimal int makes the handler throw: nothing is reported
        try {
            EventPlugin.Call("SDK_Money_Flow", "1000", "1.5", "3", "1", "2", "7");
            fail();
        } catch (NumberFormatException expected) {
        }
        // The params map in order to AfterMoney, iMoney, Reason, AddOrReduce, iMoneyType and
        // Level; ExtStr1 is given no param and arrives empty.
        EventPlugin.Call("SDK_Money_Flow", "1000", "50", "3", "1", "2", "7");
        EventPlugin.Call("SDK_Item_Flow", "4", "1001", "9", "2", "5", "0");
        EventPlugin.Call("SDK_Item_Money_Flow", "4", "1002", "3", "60", "7", "2");
        EventPlugin.Call("SDK_Round_Flow", "77", "2", "3100", "95", "1", "4", "250", "cup");
        EventPlugin.Call("SDK_Custom_Event_Flow", "US01", "mode", "pvp", "ext");

        Scripts.waitFor(a, () -> !reports("MoneyFlow").isEmpty() && !reports("ItemFlow").isEmpty()
                && !reports("ItemMoneyFlow").isEmpty() && !reports("RoundFlow").isEmpty()
                && !reports("CustomEventFlow", "US01").isEmpty());
        assertEquals(1, reports("MoneyFlow").size());
        values(reports("MoneyFlow").get(0), "AfterMoney", 1000, "iMoney", 50, "Reason", 3, "AddOrReduce", 1, "iMoneyType", 2, "Level", 7, "ExtStr1", "");
        values(reports("ItemFlow").get(0), "iGoodsType", 4, "iGoodsId", 1001, "AfterCount", 9, "Count", 2, "Reason", 5, "AddOrReduce", 0);
        values(reports("ItemMoneyFlow").get(0), "iGoodsType", 4, "iGoodsId", 1002, "Count", 3, "iMoney", 60, "Level", 7, "iMoneyType", 2);
        values(reports("RoundFlow").get(0), "BattleID", 77, "BattleType", 2, "RoundScore", 3100, "RoundTime", 95, "Result", 1, "Rank", 4, "Gold", 250, "ExtStr1", "cup");
        // channelId is not a param of the event; the report carries "google", the same value
        // getChannelId gives.
        values(reports("CustomEventFlow", "US01").get(0), "EventParam", "mode", "EventParamValue", "pvp", "ExtStr1", "ext", "channelId", "google");
    }

    /**
     * keyValues alternates key and expected value. A numeric field is compared by its int value as
     * a string, so 1000 and 1000.0 both match "1000". Any other field is compared as it is against
     * the expected string. The message names the key and the whole report.
     */
    private static void values(Map<String, Object> report, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            Object got = report.get(keyValues[i]);
            assertEquals(keyValues[i] + " of " + report, String.valueOf(keyValues[i + 1]),
                    got instanceof Number ? String.valueOf(((Number) got).intValue()) : got);
        }
    }
}
