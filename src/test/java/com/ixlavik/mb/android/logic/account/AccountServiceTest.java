/*
 * Runs AccountService.requestRequestToken against a loopback HttpServer that starts with no
 * contexts, so each test adds the path it answers. setUp points AppConfig's auth url at that
 * server and fills SkynetCache. It then reaches PluginManager's private static listPlugin map and
 * hasLoaded flag by reflection, puts a DlogRecorder under "dlogsdk" and marks the manager as
 * loaded. The test serves a server error code and checks that the caller gets the mapped ErrCode
 * and that the recorder saw the matching event id.
 */
package com.ixlavik.mb.android.logic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.data.AppConfig;
import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.logic.entity.RequestToken;
import com.ixlavik.mb.android.logic.plugin.PluginManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    /** Takes the place of the analytics plugin, which every mapped failure reports to. */
    public static final class DlogRecorder extends Plugin {
        /**
         * A thread-safe list because events may be added from the thread that runs the callback
         * while the test thread reads them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        /**
         * Records each event id in order; nothing else about the call is kept.
         */
        public void CustomEventFlow(String eventId) {
            events.add(eventId);
        }
    }

    private HttpServer server;
    private final DlogRecorder dlog = new DlogRecorder();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Until a context is added, HttpServer answers every path with 404.
        server.start();
        // each test class runs in its own JVM, so the settings changed here need no restoring
        HashMap<String, String> config = new HashMap<>();
        config.put(ApiConfig.KEY_AUTH_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        AppConfig.getInstance().load(config);
        SkynetCache.init(RuntimeEnvironment.getApplication(), "udid-1", "nudid-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getInstance is called first so that hasLoaded can be set on the instance it returns.
        PluginManager manager = PluginManager.getInstance(activity);
        // Replaces whatever plugin sits under "dlogsdk", so failure reports reach the recorder.
        plugins().put("dlogsdk", dlog);
        // Marking the manager as loaded keeps the plugin map as it was set here.
        field(PluginManager.class, "hasLoaded").setBoolean(manager, true);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
    }

    @Test
    public void aServerErrorCodeReachesTheCallerAsItsErrCode() throws Exception {
        // Only this path is answered; the reply carries a non-success code with a null result.
        server.createContext("/oauth/request_token", ex -> {
            byte[] out = "{\"code\":\"E0000000D\",\"msg\":\"mismatch\",\"result\":null}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        // An AtomicReference, because the listener may be called on another thread than the
        // test's.
        AtomicReference<ErrCode> failure = new AtomicReference<>();
        new AccountService().requestRequestToken(activity, new CallBackListerner<RequestToken>() {
            @Override
            public void onSuccess(RequestToken token) {
            }

            @Override
            public void onFailure(ErrCode code) {
                failure.set(code);
            }
        });

        // Polls for about 5 seconds, until the failure arrives.
        for (int i = 0; i < 500 && failure.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The server's code reaches the caller as the ErrCode it maps to, not as a generic error.
        assertEquals(ErrCode.VALUE_MISMATCH, failure.get());
        // The same failure is also reported to the analytics plugin under this event id.
        assertTrue(dlog.events.contains("US02000018"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Plugin> plugins() throws Exception {
        // get(null) because listPlugin is a static field.
        return (Map<String, Plugin>) field(PluginManager.class, "listPlugin").get(null);
    }

    /**
     * Opens a private field by name; a rename in the class makes getDeclaredField throw and fail
     * the test.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
