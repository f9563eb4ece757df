/*
 * Runs a RequestTokenRequest through the SDK's network stack against a loopback HttpServer. The
 * handler records the path, the Authorization and User-Agent headers and the body into seen, then
 * answers with whatever reply the test set beforehand. setUp points AppConfig's auth_url at the
 * server's port, with a key and secret, and gives SkynetCache fixed udid and nudid values that the
 * body is checked for. send() fires the request and polls the main looper until the listener has
 * written either a success or a failure into outcome.
 */
package com.ixlavik.mb.android.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlavik.mb.android.common.data.AppConfig;
import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.UnicodeUtils;
import com.ixlavik.mb.android.logic.entity.RequestToken;
import com.ixlavik.mb.android.logic.request.RequestTokenRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A signed request of the tree against a server on loopback, through Volley. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private HttpServer server;
    /**
     * JSON body sent back for every request; it is read when the request arrives, so each test
     * sets it before send().
     */
    private String reply;
    /**
     * Keys are "path", "auth", "ua" and "body", all overwritten by the latest request.
     */
    private final Map<String, String> seen = new HashMap<>();
    /**
     * Index 0 holds the token key and index 1 its secret on success; index 2 holds "code msg" on
     * failure.
     */
    private final String[] outcome = new String[3];

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system pick a free port, which is read back when the auth_url is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.put("path", ex.getRequestURI().getPath());
            seen.put("auth", ex.getRequestHeaders().getFirst("Authorization"));
            seen.put("ua", ex.getRequestHeaders().getFirst("User-Agent"));
            seen.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is known up front because the whole reply is already in bytes.
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        HashMap<String, String> config = new HashMap<>();
        config.put("auth_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        config.put("app_key", "key");
        config.put("app_secret", "secret");
        // The request reads its base URL, key and secret from this config, so the config is loaded
        // before any send.
        AppConfig.getInstance().load(config);
        // These two ids are the ones checked for in the request body.
        SkynetCache.init(RuntimeEnvironment.getApplication(), "local-udid", "device-nudid");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void send() throws InterruptedException {
        RequestTokenRequest.create(new OnHttpResponseListener<RequestToken>() {
            @Override
            public void onSuccess(RequestToken token) {
                outcome[0] = token.getKey();
                outcome[1] = token.getSecret();
            }

            @Override
            public void onFailure(String code, String msg) {
                outcome[2] = code + " " + msg;
            }
        }).send();
        // Polls for up to 500 rounds of 10 ms, about 5 seconds, and stops on either outcome. If
        // neither arrives, the asserts that follow see null.
        for (int i = 0; i < 500 && outcome[0] == null && outcome[2] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void signedRequestReachesServerAndReplyIsParsed() throws Exception {
        reply = "{\"code\":\"E00000000\",\"msg\":\"\",\"result\":{\"key\":\"k1\",\"secret\":\"s1\"}}";
        send();
        assertEquals("k1", outcome[0]);
        assertEquals("s1", outcome[1]);
        assertEquals("/oauth/request_token", seen.get("path"));
        // The header itself is the assert message, so a failure shows what was actually sent.
        assertTrue(seen.get("auth"), seen.get("auth").startsWith("OAuth ") && seen.get("auth").contains("oauth_signature="));
        // Both ids are checked separately, because "nudid=device-nudid" alone would not show that
        // the udid was sent.
        assertTrue(seen.get("body"), seen.get("body").contains("nudid=device-nudid") && seen.get("body").contains("udid=local-udid"));
        // The User-Agent has to carry platform:1 and a network_type field with a non-empty value
        // between semicolons.
        assertTrue(seen.get("ua"), seen.get("ua").contains(";platform:1;") && seen.get("ua").matches(".*;network_type:[^;]+;.*"));
    }

    @Test
    public void otherCodeReachesOnFailure() throws Exception {
        reply = "{\"code\":\"E00000003\",\"msg\":\"bad param\",\"result\":null}";
        send();
        // Any code other than the success code reaches onFailure, with the code and msg joined by
        // one space.
        assertEquals("E00000003 bad param", outcome[2]);
        // a marker without its four digits at the end of a reply is kept as it is
        assertEquals("A:\\u12", UnicodeUtils.unescape("\\u0041:\\u12"));
    }
}
