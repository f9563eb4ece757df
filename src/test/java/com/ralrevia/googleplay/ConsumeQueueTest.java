/*
 * Checks that purchases wait in a queue to be consumed and that the scripts are offered only one
 * at a time, through the events that come back after each GooglePlay call. Ignoring an offer moves
 * it to the back of the queue. Consuming an offer brings up the next one. A check for owned items
 * queues them again, and a consume that fails offers the same purchase once more. seen cuts each
 * event down to its name and at most two params so the order can be compared as plain strings.
 */
package com.ralrevia.googleplay;

import static standin.start.Scripts.fire;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.billing.PlayBilling;
import standin.start.GameStart;

/** The queue of purchases waiting to be consumed: one offered at a time, ignore, consume, failed consume. */
@RunWith(RobolectricTestRunner.class)
public class ConsumeQueueTest {
    @Test
    public void purchasesAreOfferedOneAtATimeAndAFailedConsumeOffersItAgain() throws Exception {
        Activity a = GameStart.launch();
        PlayBilling.setPaid(true);
        fire(a, "GooglePlay_Init");
        // The queue is empty, so A is offered at once.
        assertEquals(list("Dist_PurchaseSuccess coins_100 A"), seen(fire(a, "GooglePlay_Purchase", "coins_100", "A")));
        // A is still offered: B waits in the queue
        assertEquals(list(), seen(fire(a, "GooglePlay_Purchase", "coins_550", "B")));
        // ignoring A sends it to the back and offers B
        assertEquals(list("Dist_PurchaseSuccess coins_550 B"), seen(fire(a, "GooglePlay_IgnoreConsumeItem")));
        // consuming B offers A
        assertEquals(list("Dist_ConsumeSuccess B", "Dist_PurchaseSuccess coins_100 A"), seen(fire(a, "GooglePlay_ConsumeItem")));
        // the check queues what is owned (A) again behind the offered A
        assertEquals(list(), seen(fire(a, "GooglePlay_CheckConsumableItems")));
        // Consuming the offered A offers the second copy of A, which the check had queued.
        assertEquals(list("Dist_ConsumeSuccess A", "Dist_PurchaseSuccess coins_100 A"), seen(fire(a, "GooglePlay_ConsumeItem")));
        // the second A is no longer owned: the consume fails and A is offered again
        List<String> failed = seen(fire(a, "GooglePlay_ConsumeItem"));
        // Two events: the failure, then A offered again.
        assertEquals(2, failed.size());
        // The event text is the assertion's message, so a failure shows the actual text.
        assertTrue(failed.get(0), failed.get(0).startsWith("Dist_ConsumeFail Error while consuming"));
        assertEquals("Dist_PurchaseSuccess coins_100 A", failed.get(1));
    }

    private static List<String> list(String... items) {
        return java.util.Arrays.asList(items);
    }

    /** Each event as its name and first params (product, payload; or the error). */
    private static List<String> seen(List<EventPlugin.Event> events) {
        List<String> out = new ArrayList<>();
        for (EventPlugin.Event e : events) {
            // Keeps only the first two params, which drops the purchase data JSON. For example,
            // Dist_ConsumeSuccess with params ["B"] becomes "Dist_ConsumeSuccess B"; trim removes
            // the trailing space when an event has no params.
            out.add((e.name + " " + String.join(" ", e.params.subList(0, Math.min(2, e.params.size())))).trim());
        }
        return out;
    }
}
