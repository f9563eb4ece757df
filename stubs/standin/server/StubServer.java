/*
 * Stand-in for the servers that the SDK talks to (the game's account, payment and social server and
 * the analytics report server). They are not rebuilt here: this small program on loopback answers
 * the endpoints that the SDK calls, keeps its state in memory and keeps every request it received,
 * so that a test or a try can read them.
 */
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    public static final String SUCCESS = "E00000000";

    /** One received request: path, method, headers, query and form parameters, raw body. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;

        Call(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Answers one path; returns the reply body. */
    public interface Endpoint {
        String handle(Call call) throws Exception;
    }

    private static StubServer running;

    private final HttpServer server;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    public final List<Call> received = new CopyOnWriteArrayList<>();
    private final Gson gson = new com.google.gson.GsonBuilder().serializeNulls().create();
    /** The players, identities and tokens of the account endpoints. */
    public AccountEndpoints accounts;

    private StubServer(int port) throws IOException {
        // Another run on this machine may hold the port for a while: wait for it (at most 2 min).
        HttpServer created = null;
        for (long end = System.currentTimeMillis() + 120000; created == null; ) {
            try {
                created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        server = created;
        server.createContext("/", this::serve);
    }

    /** Starts the server on the port of the given base URL, once; later calls return the same one. */
    public static synchronized StubServer start(String baseUrl) throws IOException {
        if (running == null) {
            StubServer s = new StubServer(URI.create(baseUrl).getPort());
            // each part of the stand-in adds its endpoints here
            ReportEndpoints.install(s);
            CheckpointEndpoints.install(s);
            s.accounts = AccountEndpoints.install(s);
            PaymentEndpoints.install(s);
            s.server.start();
            running = s;
        }
        return running;
    }

    /** The running server, or null. */
    public static synchronized StubServer get() {
        return running;
    }

    /** Stops the server; its state is gone with it. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Answers requests whose path ends with the given suffix (e.g. "oauth/request_token"). */
    public void route(String pathSuffix, Endpoint endpoint) {
        routes.put(pathSuffix, endpoint);
    }

    /** The requests received on a path ending with the suffix, in order. */
    public List<Call> calls(String pathSuffix) {
        List<Call> out = new ArrayList<>();
        for (Call c : received) {
            if (c.path.endsWith(pathSuffix)) out.add(c);
        }
        return Collections.unmodifiableList(out);
    }

    /** The reply envelope that the SDK's requests read. */
    public String reply(String code, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", SUCCESS.equals(code) ? "" : code);
        m.put("result", result);
        return gson.toJson(m);
    }

    public String ok(Object result) {
        return reply(SUCCESS, result);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        URI uri = ex.getRequestURI();
        Call call = new Call(ex.getRequestMethod(), uri.getPath(), body);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            call.headers.put(h.getKey(), String.join(",", h.getValue()));
        }
        parseForm(uri.getRawQuery(), call.params);
        String type = call.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(call.text(), call.params);
        }
        received.add(call);
        Endpoint endpoint = null;
        for (Map.Entry<String, Endpoint> r : routes.entrySet()) {
            if (call.path.endsWith(r.getKey())) endpoint = r.getValue();
        }
        int status = 200;
        String answer;
        try {
            answer = endpoint == null ? reply("E00000404", null) : endpoint.handle(call);
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
