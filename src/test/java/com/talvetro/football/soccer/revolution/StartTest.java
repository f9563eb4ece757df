/*
 * Runs the first start the way the engine does. It sets the device's IMEI and SIM serial, opens
 * the launcher activity and waits for its permission request. It checks that the SDK stays unready
 * until the user grants, then pumps until it is ready. Then it checks the device id and the UUID
 * built from the two hashes, the plugins that were registered, the first ad-tracking request, and
 * the start's reports on the server.
 */
package com.talvetro.football.soccer.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.Scripts.reports;
import static standin.start.Scripts.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.Permissions.PermissionChecker;
import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.logic.plugin.PluginManager;
import com.ralrevia.luaext.EventPlugin;
import com.talvetro.tool.adtrack.AdsTrackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.UUID;

import standin.start.GameStart;

/** The first start, from the launcher activity as the engine runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksForPermissionsThenInitialisesTheSdk() throws Exception {
        // the device's ids, once the phone permission is granted; this SIM's hash is negative
        Context app = RuntimeEnvironment.getApplication();
        // The ids must be set before the start, because the UUID is derived from them once the
        // phone permission is granted.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("356938035643809");
        phone.setSimSerialNumber("89014103211118510720");
        // Guards the test's input: a negative hash checks that its sign bits do not spill into the
        // IMEI half of the UUID.
        assertTrue("89014103211118510720".hashCode() < 0);
        // open only opens the activity; the loop below drives the main looper itself, up to about
        // 500 rounds of 10 ms.
        Activity activity = GameStart.open();
        ShadowActivity.PermissionsRequest request = null;
        for (int i = 0; i < 500 && request == null; i++) {
            shadowOf(Looper.getMainLooper()).idle(); // the user has not answered yet
            request = shadowOf(activity).getLastRequestedPermission();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.requestedPermissions));
        // Until the permissions are answered, the SDK reports unready.
        assertEquals("[unready]", String.valueOf(EventPlugin.Call("SDK_READY_TO_START")));

        for (int i = 0; i < 1000 && !"[ready]".equals(String.valueOf(EventPlugin.Call("SDK_READY_TO_START"))); i++) {
            GameStart.pump(activity); // the user grants; init goes on
        }
        assertEquals("[ready]", String.valueOf(EventPlugin.Call("SDK_READY_TO_START")));
        assertEquals("[true]", String.valueOf(EventPlugin.Call("SDK_HasAccountSystem")));
        assertEquals("[" + TalveTroSdk.getDeviceId() + "]", String.valueOf(EventPlugin.Call("GetDeviceId")));
        // the device UUID keeps the IMEI's hash in the upper half of its low bits
        long low = UUID.fromString(SkynetCache.getInstance().getUdid()).getLeastSignificantBits();
        assertEquals("356938035643809".hashCode(), (int) (low >>> 32));
        assertEquals("89014103211118510720".hashCode(), (int) low);

        // the device allows the phone op
        assertTrue(new PermissionChecker(activity).isAppOpAllowed(Manifest.permission.READ_PHONE_STATE));

        // Every plugin the start is expected to register must be found by name.
        for (String name : new String[]{"dlogsdk", "advertisingsdk", "appsflyersdk", "facebook_bind", "facebook_share",
                "facebook_AppInvite", "facebook_event", "google_login", "google_pay"}) {
            assertNotNull(name, PluginManager.getInstance().getPlugin(name));
        }
        // The first ad-tracking request is of kind "open".
        assertEquals("open", AdsTrackManager.getInstance().requests.get(0).kind);

        // The start's device report and two custom events reach the report server some time after
        // ready, so the test waits for all three.
        waitFor(activity, () -> !reports("DeviceStart").isEmpty() && !reports("CustomEventFlow", "US02001001").isEmpty()
                && !reports("CustomEventFlow", "US02001002").isEmpty());
    }
}
