package com.ralrevia;

import android.app.Activity;

import com.ralrevia.luaext.EventPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.CheckpointEndpoints;
import standin.server.ReportEndpoints;
import standin.server.StubServer;
import standin.start.GameStart;

/** The scripts' side of the game-side tests: fire an event, collect what comes back, read the servers. */
public final class Scripts {
    private Scripts() {
    }

    /** Fires the event and returns the script events that arrive until it is quiet. */
    public static List<EventPlugin.Event> fire(Activity a, String name, String... params) throws Exception {
        EventPlugin.Call(name, params);
        return GameStart.await(a, 2000);
    }

    /** The names of the events, in order. */
    public static List<String> names(List<EventPlugin.Event> events) {
        List<String> out = new ArrayList<>();
        for (EventPlugin.Event e : events) out.add(e.name);
        return out;
    }

    /** Runs the start until the condition holds (at most 15 s). */
    public static boolean waitFor(Activity a, BooleanSupplier cond) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            GameStart.pump(a);
        }
        return cond.getAsBoolean();
    }

    /** The analytics reports of the event name (and, when given, of the EventId). */
    public static List<Map<String, Object>> reports(String eventName, String... eventId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : ReportEndpoints.reports(StubServer.get())) {
            if (eventName.equals(r.get("eventName")) && (eventId.length == 0 || eventId[0].equals(r.get("EventId")))) out.add(r);
        }
        return out;
    }

    /** The BI checkpoints of the step. */
    public static List<Map<String, String>> checkpoints(String step) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : CheckpointEndpoints.checkpoints(StubServer.get())) {
            if (step.equals(c.get("step"))) out.add(c);
        }
        return out;
    }
}
