/*
 * Stand-in for the analytics report server that com.calbedex.v2 (ODRService) posts its reports to.
 * It accepts each report, a JSON object, and answers success; StubServer keeps every request it
 * received, and reports(...) reads the kept reports back.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ReportEndpoints {
    /** The path of the report address in the app's calbedex/sdk_config.txt asset. */
    public static final String PATH = "calbedex/v2/report";

    private static final Gson GSON = new Gson();

    private ReportEndpoints() {
    }

    static void install(StubServer s) {
        s.route(PATH, call -> {
            // A body that is not a JSON object throws, and the sender gets a 500 and keeps it.
            parse(call);
            return s.ok(null);
        });
    }

    /** The reports the server has received, in order, each as its JSON object. */
    public static List<Map<String, Object>> reports(StubServer s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (StubServer.Call call : s.calls(PATH)) {
            out.add(parse(call));
        }
        return out;
    }

    private static Map<String, Object> parse(StubServer.Call call) {
        Map<String, Object> report = GSON.fromJson(call.text(), new TypeToken<Map<String, Object>>() { }.getType());
        if (report == null) throw new IllegalArgumentException("empty report");
        return report;
    }
}
