/*
 * Stand-in for the game's BI checkpoint server (bi_url of the app's ixlavik/game_config.txt), to
 * which LdPlugin posts its checkpoints as a form (udid, plat, step, deviceId, seq, appver). It
 * accepts each one and keeps it; checkpoints(...) reads them back in order.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CheckpointEndpoints {
    /** The path of bi_url in the app's ixlavik/game_config.txt asset. */
    public static final String PATH = "bi/checkpoint";

    private CheckpointEndpoints() {
    }

    static void install(StubServer s) {
        s.route(PATH, call -> {
            if (!"POST".equals(call.method) || call.param("step") == null) return s.reply("E00000003", null);
            return s.ok(null);
        });
    }

    /** The checkpoints the server has received, in order, each as its form fields. */
    public static List<Map<String, String>> checkpoints(StubServer s) {
        List<Map<String, String>> out = new ArrayList<>();
        for (StubServer.Call call : s.calls(PATH)) {
            if (call.param("step") != null) out.add(call.params);
        }
        return out;
    }
}
