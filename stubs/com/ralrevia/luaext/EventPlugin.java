/*
 * Stand-in for the game engine's script bridge (EventPlugin of the engine's native plug-in). The
 * engine is not rebuilt: this is an in-memory bus with the members that LdPlugin and
 * GooglePlayPlugin call, plus the script side's part: fire a registered handler with string
 * parameters and read its reply (Call), and receive the events that Java triggers (events).
 *
 * Protocol: a token names a parameter list. Token 0 holds the incoming call's parameters, token 1
 * the synchronous reply, NewCallToken a fresh outgoing call. SetVal* writes the current value,
 * SetParam copies it into a slot, GetParam loads a slot into it and GetValStr reads it. The current
 * value is per thread, so events may be built and triggered from any thread.
 */
package com.ralrevia.luaext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class EventPlugin {

    /** An event that Java sent to the scripts, with its string parameters. */
    public static final class Event {
        public final String name;
        public final List<String> params;

        Event(String name, List<String> params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    /** The events Java triggered, in order; the script side takes them from here. */
    public static final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<>();

    private static final Map<String, Runnable> handlers = new ConcurrentHashMap<>();
    private static final Map<Integer, Object[]> tokens = new ConcurrentHashMap<>();
    private static final AtomicInteger nextToken = new AtomicInteger(2);
    private static final ThreadLocal<Object> value = new ThreadLocal<>();
    private static final String udid = UUID.randomUUID().toString();

    public static void RegHandler(String eventName, Runnable handler) {
        handlers.put(eventName, handler);
    }

    public static int NewCallToken() {
        int token = nextToken.getAndIncrement();
        tokens.put(token, new Object[0]);
        return token;
    }

    public static void SetParamCount(int token, int count) {
        tokens.put(token, new Object[count]);
    }

    public static void SetValStr(String v) {
        value.set(v);
    }

    public static void SetValBool(boolean v) {
        value.set(v);
    }

    public static void SetParam(int token, int index) {
        Object[] slots = tokens.get(token);
        if (slots != null && index < slots.length) {
            slots[index] = value.get();
        }
    }

    public static void GetParam(int token, int index) {
        Object[] slots = tokens.get(token);
        value.set(slots != null && index < slots.length ? slots[index] : null);
    }

    public static String GetValStr() {
        Object v = value.get();
        return v == null ? "" : String.valueOf(v);
    }

    public static boolean TrigEvent(String eventName, int token) {
        Object[] slots = tokens.remove(token);
        List<String> params = new ArrayList<>();
        for (Object slot : slots == null ? new Object[0] : slots) {
            params.add(slot == null ? null : String.valueOf(slot));
        }
        return events.add(new Event(eventName, params));
    }

    public static boolean TrigJavaEventBool(String eventName, String... args) {
        return events.add(new Event(eventName, new ArrayList<>(Arrays.asList(args))));
    }

    /** The engine's id of this device. */
    public static String GetUDID() {
        return udid;
    }

    /**
     * The script side: runs the named handler with the given parameters on the calling thread and
     * returns its synchronous reply (token 1), or null when no handler has that name.
     */
    public static synchronized List<String> Call(String eventName, String... params) {
        Runnable handler = handlers.get(eventName);
        if (handler == null) {
            return null;
        }
        tokens.put(0, params.clone());
        tokens.put(1, new Object[0]);
        handler.run();
        List<String> reply = new ArrayList<>();
        for (Object slot : tokens.get(1)) {
            reply.add(slot == null ? null : String.valueOf(slot));
        }
        return reply;
    }
}
