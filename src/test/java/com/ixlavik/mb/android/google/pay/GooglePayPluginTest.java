/*
 * Pays through GooglePayPlugin on a Robolectric activity, with Play billing installed on the
 * device and SkynetCache holding a player id. setUp waits until GoogleHelperManager reports that
 * setup is done. pay() submits an order map, polls until the store's purchase screen opens,
 * answers it, passes the result to onActivityResult and idles until the listener answers. The
 * first purchase is unpaid and fails with the store error; after PlayBilling.setPaid(true) the
 * same order returns a signed purchase map. A second test rebuilds the lost-order table through
 * onUpgrade and inits LostOrderIdTask.
 */
package com.ixlavik.mb.android.google.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.google.pay.database.ColumnNames;
import com.ixlavik.mb.android.google.pay.database.OrderDbHelper;
import com.ixlavik.mb.android.google.pay.utils.GoogleHelperManager;
import com.ixlavik.mb.android.google.pay.utils.LostOrderIdTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.billing.PlayBilling;
import standin.device.StandInDevice;

/** Google Play billing through GooglePayPlugin, as PluginManager reaches it. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayPluginTest {
    private Activity activity;
    /**
     * Either the purchase map or an ErrCode, written by the pay listener and polled by pay().
     */
    private Object answer;

    @Before
    public void setUp() throws Exception {
        // as after the SDK's init and a login
        SkynetCache.init(RuntimeEnvironment.getApplication(), "udid-1", "nudid-1").setPlayerId("P1001");
        // Billing is installed before the plugin's init, which starts the store setup.
        StandInDevice.installPlayBilling();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GooglePayPlugin.getInstance().init(activity);
        // setup binds the store's service from a worker thread; the connection is answered on the main thread
        assertTrue(StandInDevice.idleUntil(() -> GoogleHelperManager.getInstance(activity).isSetupDone()));
    }

    private void pay(String sku) throws Exception {
        Map<String, String> order = new HashMap<>();
        // The sku becomes the purchase's productId in the returned map.
        order.put("identifier", sku);
        // This value comes back under "orderId" in the success map.
        order.put("ledouOrderId", "LD20240001");
        order.put("pay_type", "inapp");
        GooglePayPlugin.getInstance().pay(activity, order, new CallBackListerner<Object>() {
            @Override
            public void onSuccess(Object data) {
                answer = data;
            }

            @Override
            public void onFailure(ErrCode errCode) {
                answer = errCode;
            }
        });
        StandInDevice.ScreenResult screen = null;
        // Polls for up to 10 seconds and sleeps 10 ms in the update step. Each round idles the
        // main looper, because the purchase screen only opens after work posted there.
        for (long end = System.currentTimeMillis() + 10000; screen == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            screen = StandInDevice.answerOpenedScreen(activity);
        }
        assertNotNull("the store's purchase screen opened", screen);
        GooglePayPlugin.getInstance().onActivityResult(activity, screen.requestCode, screen.resultCode, screen.data);
        // Fails the call if neither listener method runs before the idle limit.
        assertTrue(StandInDevice.idleUntil(() -> answer != null));
    }

    @Test
    public void unpaidPurchaseAnswersTheStoreErrorThenPaidOneTheSignedPurchase() throws Exception {
        pay("coins_100");
        assertEquals(ErrCode.BILLING_RESPONSE_RESULT_ERROR, answer);

        // Cleared so that the second pay() waits for a new answer instead of returning at once on
        // the earlier ErrCode.
        answer = null;
        PlayBilling.setPaid(true);
        pay("coins_100");
        // The success answer is a String-to-String map, so the cast is unchecked.
        @SuppressWarnings("unchecked")
        Map<String, String> result = (Map<String, String>) answer;
        assertEquals("coins_100", result.get("productId"));
        assertEquals(activity.getPackageName(), result.get("packageName"));
        assertEquals("LD20240001", result.get("orderId"));
        // Only the presence of a non-empty token is checked; its value is not.
        assertTrue(result.get("purchaseToken").length() > 0);
        assertTrue(result.get("subscrid").startsWith("GPA."));
        assertNotNull(result.get("sign"));
    }

    /** The lost-order store is rebuilt on a schema upgrade, and the lost-order task starts on the main thread. */
    @Test
    public void lostOrderStoreUpgradesAndTaskInitsOnTheMainThread() {
        OrderDbHelper helper = new OrderDbHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        // onUpgrade is called directly, with old version 1 and new version 2, on the open
        // database.
        helper.onUpgrade(db, 1, 2);
        // The query only succeeds if the table exists after the upgrade; the cursor is closed at
        // once.
        db.query(ColumnNames.TABLE_NAME, null, null, null, null, null, null).close();
        // Called on the test's thread, which Robolectric runs as the main thread.
        LostOrderIdTask.init();
    }
}
