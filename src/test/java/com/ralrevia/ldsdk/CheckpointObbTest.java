/*
 * Checks that the start sends its BI checkpoints in order to the stub server, and that the main
 * OBB file is located and checked. Replacing the OBB's content makes the check answer false and
 * send exactly one obb_check_err checkpoint.
 */
package com.ralrevia.ldsdk;

import static standin.start.Scripts.checkpoints;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import standin.start.Scripts;
import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import standin.device.StandInDevice;
import standin.start.GameStart;

@RunWith(RobolectricTestRunner.class)
public class CheckpointObbTest {
    @Test
    public void startCheckpointsReachTheBiUrlAndTheObbIsChecked() throws Exception {
        Activity a = GameStart.launch();
        // The checkpoints reach the server while the start runs, so waitFor pumps until both steps
        // are there.
        Scripts.waitFor(a, () -> !checkpoints("init_app").isEmpty() && !checkpoints("permissions_result").isEmpty());
        Map<String, String> first = checkpoints("init_app").get(0);
        // The two steps are numbered 1 and 2 in the order they are sent.
        assertEquals("1", first.get("seq"));
        assertEquals("android", first.get("plat"));
        // The udid sent is the one EventPlugin reports.
        assertEquals(EventPlugin.GetUDID(), first.get("udid"));
        assertEquals("2", checkpoints("permissions_result").get(0).get("seq"));

        File obb = StandInDevice.putMainObb("main expansion file");
        assertEquals(Collections.singletonList(obb.getAbsolutePath()), EventPlugin.Call("GET_MAIN_OBB_PATH"));
        assertEquals(Collections.singletonList("true"), EventPlugin.Call("CHECK_MAIN_OBB"));

        // Writing different content to the main OBB makes the next check fail.
        StandInDevice.putMainObb("main expansion file, changed");
        assertEquals(Collections.singletonList("false"), EventPlugin.Call("CHECK_MAIN_OBB"));
        Scripts.waitFor(a, () -> !checkpoints("obb_check_err").isEmpty());
        assertEquals("550", checkpoints("obb_check_err").get(0).get("seq"));
        // Only one error checkpoint is sent, for the one failed check.
        assertEquals(1, checkpoints("obb_check_err").size());
    }
}
