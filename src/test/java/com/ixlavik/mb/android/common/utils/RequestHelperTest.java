/*
 * Calls RequestHelper.getUdid for game "10086" four times and takes away one id source before each
 * call, to show the order in which they are tried. The first call sees a file under .skynet on
 * mounted external storage. The second runs with storage removed, so the key_first_udid preference
 * answers. The third has that preference empty and an access_token set, so the server route
 * answers with "server-" plus the token. The last has neither and gets an id that is neither empty
 * nor the server's.
 */
package com.ixlavik.mb.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.data.ResourceLoader;
import com.ixlavik.mb.android.common.listener.CallBackListerner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import standin.server.StubServer;

/** The device id sources, in their order: the per-game file, the preference, the server, the device. */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The game id passed here is the name that the .bat file below is given.
     */
    private String udid() throws InterruptedException {
        final String[] got = new String[1];
        RequestHelper.getUdid(app, "10086", new CallBackListerner<String>() {
            @Override
            public void onSuccess(String udid) {
                got[0] = udid;
            }

            @Override
            public void onFailure(ErrCode errCode) {
            }
        });
        // Polls for about 5 seconds; null is returned if no success arrives.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got[0];
    }

    @Test
    public void eachSourceInTurn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The loader and the preference helper are set up before getUdid reads config and
        // preferences through them.
        ResourceLoader.getInstance(app);
        new SharedPreferencesUtil(app).init();
        String config = FileUtil.readFile(app, "ixlavik/mb/config.txt");
        // The server URL comes from the same config file the SDK reads, so its device-info request
        // reaches this server.
        StubServer server = StubServer.start(new JSONObject(config).getString("url"));
        // Echoing the token back shows that the preference's access_token was the one sent.
        server.route("oauth/devices_info", call -> server.ok(Collections.singletonMap("current_device_udid", "server-" + call.param("oauth_tokens"))));

        File file = new File(Environment.getExternalStorageDirectory(), ".skynet/10086.bat");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "file-id".getBytes(StandardCharsets.UTF_8));
        assertEquals("file-id", udid());

        // With storage removed the file can no longer be read, so the preference is next in line.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SharedPreferencesUtil.putString("key_first_udid", "pref-id");
        assertEquals("pref-id", udid());

        // An empty preference counts as absent, and getUdid moves on to the server.
        SharedPreferencesUtil.putString("key_first_udid", "");
        SharedPreferencesUtil.putString("access_token", "tok");
        assertEquals("server-tok", udid());

        SharedPreferencesUtil.putString("key_first_udid", "");
        SharedPreferencesUtil.putString("access_token", "");
        String local = udid();
        // The last source still yields an id, and it differs from the server answer seen before.
        assertNotEquals("", local);
        assertNotEquals("server-tok", local);
    }
}
