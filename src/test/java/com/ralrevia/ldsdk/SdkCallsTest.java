/*
 * Covers the TalveTroSdk calls that the game makes directly: get and post against the stub server,
 * the channel id, signed request headers, and gameExit. Each listener writes its result code and
 * text into a shared array that the test then waits on. The server's recorded calls show the
 * method and params that were sent. The headers only work after SDK_Login, and the logout report
 * must carry the same vOpenId as the first login report.
 */
package com.ralrevia.ldsdk;

import static standin.start.Scripts.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.utils.FileUtil;
import com.ixlavik.mb.android.common.net.listener.OnStringResponseListener;
import com.ixlavik.mb.android.common.net.utils.RequestMethod;
import standin.start.Scripts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;

import standin.server.StubServer;
import standin.start.GameStart;

/** The SDK calls that the game makes without a script event: get, post, getChannelId, getHeaders, gameExit. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    @Test
    public void getPostHeadersChannelAndGameExit() throws Exception {
        Activity a = GameStart.launch();
        StubServer server = StubServer.get();
        // The base URL comes from the SDK's own config asset, so the requests go to the server the
        // SDK is set up for.
        String base = new JSONObject(FileUtil.readFile(a, "ixlavik/mb/config.txt")).getString("url");
        // Two slots per request, the result code and then the text: get fills 0 and 1, and post
        // fills 2 and 3.
        String[] got = new String[4];
        TalveTroSdk.get(a, base + "game/notice", Collections.singletonMap("lang", "en"), answer(got, 0));
        TalveTroSdk.post(a, base + "game/feedback", Collections.singletonMap("text", "good game"), answer(got, 2));
        // Waits on the text slots, which each listener fills together with the code.
        Scripts.waitFor(a, () -> got[1] != null && got[3] != null);
        // Both results are 0, even though the notice path is unknown to the server; the error
        // shows only in the text.
        assertEquals("0", got[0]);
        assertEquals("0", got[2]);
        assertTrue(got[1], got[1].contains("E00000404")); // the server's raw answer to a path it does not know
        assertEquals("GET", server.calls("game/notice").get(0).method);
        assertEquals("en", server.calls("game/notice").get(0).param("lang"));
        assertEquals("POST", server.calls("game/feedback").get(0).method);
        assertEquals("good game", server.calls("game/feedback").get(0).param("text"));

        assertEquals("google", TalveTroSdk.getChannelId());

        // Logs in first, so that getHeaders has a token to sign with.
        Scripts.fire(a, "SDK_Login");
        String url = base + "account/verify_credentials";
        Map<String, String> headers = TalveTroSdk.getHeaders(a, RequestMethod.GET, url, null);
        // The header names must be exactly these three, no more and no fewer.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("Accept-Encoding", "Authorization", "User-Agent")), new TreeSet<>(headers.keySet()));
        // the server knows the player by the token that signs the headers
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sends the headers with a plain connection outside the SDK, so only the headers can
        // identify the player.
        for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains(StubServer.SUCCESS) && reply.contains("\"player\""));

        // Counts the logout reports already there, so that only the one caused by gameExit is
        // checked.
        int before = reports("PlayerLogout").size();
        TalveTroSdk.gameExit(a);
        Scripts.waitFor(a, () -> reports("PlayerLogout").size() > before);
        assertEquals(reports("PlayerLogin").get(0).get("vOpenId"), reports("PlayerLogout").get(before).get("vOpenId"));
    }

    /**
     * Writes the result at index at and the text at at + 1.
     */
    private static OnStringResponseListener answer(String[] into, int at) {
        return new OnStringResponseListener() {
            @Override
            public void onReslut(int result, String text) {
                into[at] = String.valueOf(result);
                into[at + 1] = text;
            }
        };
    }
}
