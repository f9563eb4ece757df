/*
 * Gives the tests the scripts' side of the game: firing events, collecting the events that come
 * back, pumping the start until a condition holds, and reading the reports and checkpoints the
 * stub server received. fire and until both take events from GameStart.await. until keeps every
 * event it does not want in a static leftover list and looks there first on the next call, so
 * events survive from one until to the next. Both waits give up after 20 s. confirm and
 * answerDialog find the latest dialog's views by resource name in the app's package.
 */
package standin.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ralrevia.luaext.EventPlugin;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.CheckpointEndpoints;
import standin.server.ReportEndpoints;
import standin.server.StubServer;

/** The scripts' side of the tests: fire an event, wait for what comes back, read the servers. */
public final class Scripts {
    /**
     * Holds only static helpers; it is never instantiated.
     */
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

    /** Script events that arrived while until waited for another; the next until looks here first. */
    private static final List<EventPlugin.Event> leftover = new ArrayList<>();

    /**
     * Runs the start until a script event of one of the names arrives (at most 20 s), and returns
     * the first such; the others it sees stay for the next until.
     */
    public static EventPlugin.Event until(Activity a, String... names) throws Exception {
        List<String> wanted = Arrays.asList(names);
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            // Removing during the loop is harmless because the method returns at once.
            for (EventPlugin.Event e : leftover) {
                if (wanted.contains(e.name)) {
                    leftover.remove(e);
                    return e;
                }
            }
            // The deadline is checked after the scan, so an event already waiting is returned even
            // when time has run out.
            if (System.currentTimeMillis() >= end) throw new AssertionError("no " + wanted + " in " + leftover);
            // Gathers more events in batches of up to 300 ms before it scans again.
            leftover.addAll(GameStart.await(a, 300));
        }
    }

    /** Runs the start until the condition holds (at most 20 s); fails when it does not. */
    public static void waitFor(Activity a, BooleanSupplier condition) throws Exception {
        // The condition is checked before each pump, and the assertion checks it again, so a
        // condition that turns true at the deadline still passes.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            GameStart.pump(a);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The analytics reports of the event name (and, when given, of the EventId). */
    public static List<Map<String, Object>> reports(String eventName, String... eventId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : ReportEndpoints.reports(StubServer.get())) {
            // Only the first EventId is used; with none, every report of the name matches.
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

    /** Waits for a confirm dialog, answers it and returns its text. */
    public static String confirm(Activity a, boolean yes) throws Exception {
        // Waits until the latest dialog exists and is showing, so the views looked up below are
        // there.
        waitFor(a, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // The text view is found by its resource name "tv_content" in the app's package.
        String text = ((TextView) d.findViewById(a.getResources().getIdentifier("tv_content", "id", a.getPackageName()))).getText().toString();
        answerDialog(a, yes);
        return text;
    }

    /** Answers the confirm dialog shown last. */
    public static void answerDialog(Activity a, boolean yes) {
        // Picks the yes or no button by resource name and clicks it on the latest dialog.
        int id = a.getResources().getIdentifier(yes ? "btn_yes" : "btn_no", "id", a.getPackageName());
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
