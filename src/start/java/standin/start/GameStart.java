/*
 * The start: runs the game under Robolectric from its launcher activity, with the stand-ins and the
 * stand-in server, and plays the engine's scripts and the user. It takes the scripts' events from
 * the property "input" (or a file named by the property "input.file"): events separated by ';' or
 * new lines, each NAME or NAME:param1|param2|...; it fires them in order through EventPlugin, waits
 * for the answers and prints every reply and every Dist_* event with its parameters, then what the
 * report and BI checkpoint servers received (an event whose handler throws prints as rejected). The
 * user grants the system's permission dialog and answers the sign-in, share and purchase screens as
 * the input's settings say: a line @google=PLAYER_ID or @facebook=USER_ID signs in with that
 * account, @google=cancel or @facebook=cancel|error answers so, @facebook-app=installed|missing
 * sets the device, @confirm=yes|no answers every confirm dialog from then on with that button, and
 * @obb=TEXT puts the app's main expansion (OBB) file with that content. The game's own code calls
 * the SDK's Java calls that no script event reaches: a line TalveTroSdk.NAME:param1|... calls that
 * static method with the activity, the params in order (a map as key=value,key=value, an enum by
 * its name) and listeners that print what they are told. It also prints what the AppsFlyer, ad
 * tracker and Facebook app-events stand-ins received.
 */
package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.ixlavik.mb.android.common.net.listener.OnStringResponseListener;
import com.ixlavik.mb.android.common.utils.FileUtil;
import com.ixlavik.mb.android.common.utils.ResourceUtil;
import com.ralrevia.luaext.EventPlugin;
import com.talvetro.football.soccer.revolution.UnityPlayerActivity;
import com.talvetro.tool.adtrack.AdsTrackManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.device.StandInDevice;
import standin.facebook.FacebookUser;
import standin.gms.PlayGamesUser;
import standin.server.CheckpointEndpoints;
import standin.server.ReportEndpoints;
import standin.server.StubServer;

/**
 * Runs as a single JUnit test; all the driving state below is static and is shared by the helpers
 * for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * The permission request already granted. pump compares requests by identity, so the same
     * request stays answered while it is still the last one recorded.
     */
    private static ShadowActivity.PermissionsRequest answered;
    /**
     * Started services keyed by class name; each is created once, and later start intents go to
     * that same instance.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Resource id name of the button that pump clicks on a showing dialog; while it is null,
     * dialogs are left alone.
     */
    private static String confirm;
    /**
     * How many entries of each growing list have already been printed, so that printReceived
     * prints only what is new.
     */
    private static int reportsShown, checkpointsShown, appsFlyerShown, adTrackShown, appEventsShown;

    @Test
    public void start() throws Exception {
        String input = System.getProperty("input", "");
        // When input.file is set, the file's text replaces the property's text entirely and is
        // read as UTF-8.
        if (System.getProperty("input.file") != null) {
            input = new String(Files.readAllBytes(Paths.get(System.getProperty("input.file"))), "UTF-8");
        }
        // Launching before the first printReceived means the traffic from startup is printed
        // before any input runs.
        Activity activity = launch();
        printReceived();
        // Splitting on both ';' and new lines means no parameter can contain either character;
        // blank pieces are skipped.
        for (String line : input.split("[;\\n]")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("@")) {
                // The value is everything after the first '=', so @obb=a=b writes a=b. A line
                // without '=' makes substring throw, and since that happens outside the try it
                // ends the run.
                setting(line.substring(1, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                continue;
            }
            int colon = line.indexOf(':');
            String name = colon < 0 ? line : line.substring(0, colon);
            // The -1 limit keeps trailing empty params, so NAME:a| gives two params, a and an
            // empty one, while NAME alone gives none.
            String[] params = colon < 0 ? new String[0] : line.substring(colon + 1).split("\\|", -1);
            try {
                if (name.startsWith("TalveTroSdk.")) {
                    callSdk(activity, name.substring("TalveTroSdk.".length()), params);
                } else {
                    // The reply is EventPlugin.Call's return value, printed at once, before the
                    // wait for the events the call causes.
                    System.out.println("reply " + name + " " + EventPlugin.Call(name, params));
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                System.out.println("rejected " + name + " " + e);
                continue;
            }
            // Waits until 3000 ms pass with no new event, so a line's output can include late
            // events from an earlier line.
            for (EventPlugin.Event event : await(activity, 3000)) {
                System.out.println("event " + event);
            }
            printReceived();
        }
    }

    /**
     * Calls the SDK's static method as the game's code does, waits until its listeners are told and
     * prints the return value and what the listeners were told.
     */
    static void callSdk(Activity activity, String name, String[] params) throws Exception {
        // A copy-on-write list, so listeners told from other threads can add entries while this
        // thread reads the size and iterates.
        List<String> told = new CopyOnWriteArrayList<>();
        // Overloads with this name are tried in getMethods order, and the first whose parameters
        // fit the given params is called.
        for (Method method : TalveTroSdk.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            // next counts the params consumed and becomes -1 when a parameter type cannot be
            // filled, which rejects this overload. listeners counts how many callbacks must report
            // before the wait ends.
            int next = 0, listeners = 0;
            for (int i = 0; i < types.length; i++) {
                Class<?> type = types[i];
                // Any type an Activity can be assigned to, such as Context or Object, gets the
                // activity and consumes no param.
                if (type.isAssignableFrom(Activity.class)) {
                    args[i] = activity;
                } else if (type == OnStringResponseListener.class) {
                    listeners++;
                    args[i] = new OnStringResponseListener() {
                        @Override
                        public void onReslut(int result, String text) {
                            told.add("onReslut [" + result + ", " + text + "]");
                        }
                    };
                } else if (ProguardInteface.class.isAssignableFrom(type) && type.isInterface()) {
                    listeners++;
                    args[i] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
                        // Object's own methods such as toString and hashCode are answered by the
                        // told list and not recorded, so printing or hashing the proxy does not
                        // count as a report.
                        if (m.getDeclaringClass() == Object.class) return m.invoke(told, a);
                        told.add(m.getName() + " " + Arrays.toString(a));
                        return null;
                    });
                } else if (next < params.length && (type == String.class || type.isEnum() || Map.class.isAssignableFrom(type))) {
                    String param = params[next++];
                    // An unknown enum name makes Enum.valueOf throw IllegalArgumentException,
                    // which leaves callSdk at once and prints as rejected instead of trying the
                    // next overload.
                    args[i] = type.isEnum() ? Enum.valueOf(type.asSubclass(Enum.class), param)
                            : Map.class.isAssignableFrom(type) ? keyValues(param) : param;
                } else {
                    next = -1;
                    break;
                }
            }
            // An overload fits only when it consumed exactly all params. For example, with two
            // params, a method taking Activity, String and a listener leaves next at 1 and is
            // skipped.
            if (next != params.length) {
                continue;
            }
            // Exceptions thrown by the SDK method arrive wrapped in InvocationTargetException,
            // which start prints as rejected.
            Object returned = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("return " + name + " " + returned);
            }
            // Waits up to 20 s for at least as many reports as there are listeners. A listener
            // told twice counts twice, and a listener that is never told runs out the clock.
            long end = System.currentTimeMillis() + 20000;
            while (told.size() < listeners && System.currentTimeMillis() < end) {
                pump(activity);
            }
            for (String t : told) {
                System.out.println("told " + name + "." + t);
            }
            // Only the first overload that fits is called.
            return;
        }
        throw new NoSuchMethodException("no SDK call " + name + " with " + params.length + " params");
    }

    /**
     * Splits on ',' and then on each pair's first '=', so a=1,b=x=y gives a→1 and b→x=y. Pairs
     * without '=' are dropped, and a repeated key keeps its last value.
     */
    private static HashMap<String, String> keyValues(String text) {
        HashMap<String, String> map = new HashMap<>();
        for (String pair : text.split(",")) {
            if (pair.contains("=")) map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return map;
    }

    /**
     * Prints what the analytics report server, the BI checkpoint server, AppsFlyer, the ad tracker
     * and Facebook app events received since last time.
     */
    static void printReceived() {
        // Each list is read by index from the count already shown, which relies on entries only
        // ever being appended.
        List<AppsFlyerLib.Event> appsFlyer = AppsFlyerLib.getInstance().events;
        for (; appsFlyerShown < appsFlyer.size(); appsFlyerShown++) {
            System.out.println("appsflyer " + appsFlyer.get(appsFlyerShown).name + " " + appsFlyer.get(appsFlyerShown).values);
        }
        List<AdsTrackManager.Request> adTrack = AdsTrackManager.getInstance().requests;
        for (; adTrackShown < adTrack.size(); adTrackShown++) {
            AdsTrackManager.Request r = adTrack.get(adTrackShown);
            System.out.println("adtrack " + r.kind + " game " + r.gameId + " player " + r.playerId + " udid " + r.udid);
        }
        for (; appEventsShown < AppEventsLogger.LOGGED.size(); appEventsShown++) {
            AppEventsLogger.Logged l = AppEventsLogger.LOGGED.get(appEventsShown);
            System.out.println("fb-event " + l.name + " " + l.params);
        }
        // The server's lists are fetched fresh on each call and indexed by the same kind of shown
        // counts.
        List<Map<String, Object>> reports = ReportEndpoints.reports(StubServer.get());
        for (; reportsShown < reports.size(); reportsShown++) {
            System.out.println("report " + reports.get(reportsShown));
        }
        List<Map<String, String>> checkpoints = CheckpointEndpoints.checkpoints(StubServer.get());
        for (; checkpointsShown < checkpoints.size(); checkpointsShown++) {
            System.out.println("checkpoint " + checkpoints.get(checkpointsShown));
        }
    }

    /** The user's part: which account signs in on a sign-in screen, or how the screens are answered. */
    static void setting(String name, String value) throws Exception {
        // cancel and error are matched ignoring case. Any other value counts as success and is
        // also taken as the account id.
        boolean cancel = value.equalsIgnoreCase("cancel");
        boolean error = value.equalsIgnoreCase("error");
        if (name.equals("google")) {
            PlayGamesUser.answer = cancel ? PlayGamesUser.Answer.CANCEL : error ? PlayGamesUser.Answer.ERROR : PlayGamesUser.Answer.SUCCESS;
            if (!cancel && !error) PlayGamesUser.playerId = value;
        } else if (name.equals("facebook")) {
            FacebookUser.answer = cancel ? FacebookUser.Answer.CANCEL : error ? FacebookUser.Answer.ERROR : FacebookUser.Answer.SUCCESS;
            if (!cancel && !error) FacebookUser.userId = value;
        } else if (name.equals("facebook-app")) {
            // Any value other than exactly installed means missing.
            FacebookUser.appInstalled = value.equals("installed");
            StandInDevice.installFacebookAppIfSet();
        } else if (name.equals("obb")) {
            StandInDevice.putMainObb(value);
        } else if (name.equals("confirm")) {
            // Any value other than yes picks btn_no. Once set, confirm never returns to null, so
            // dialogs stay answered from then on.
            confirm = value.equals("yes") ? "btn_yes" : "btn_no";
        }
    }

    /** Starts the stand-in server and the game's launcher activity, and waits until the SDK is up. */
    public static Activity launch() throws Exception {
        Activity activity = open();
        long end = System.currentTimeMillis() + 20000;
        // Polls SDK_READY_TO_START until its reply's text form is [ready]; a null reply reads as
        // null and keeps the loop going. After 20 s the activity is returned anyway.
        while (!"[ready]".equals(String.valueOf(EventPlugin.Call("SDK_READY_TO_START")))
                && System.currentTimeMillis() < end) {
            pump(activity);
        }
        return activity;
    }

    /** Starts the stand-in server, the device's billing service and the game's launcher activity. */
    public static Activity open() throws Exception {
        // Billing and storage are set up before the activity is built, because setup runs its
        // creation at once.
        StandInDevice.installPlayBilling();
        StandInDevice.mountSharedStorage();
        String config = FileUtil.readFile(RuntimeEnvironment.getApplication(), "ixlavik/mb/config.txt");
        StubServer.start(new JSONObject(config).getString("url"));
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Plays the engine, the system and the user for a while: runs the main looper and the services
     * that were started, and grants a permission request.
     */
    public static void pump(Activity activity) throws Exception {
        // Runs every task queued on the main looper before looking at what those tasks started.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started-service intent. Each start reaches startCommand with flags 0 and
        // start id 1, so every start reuses id 1.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // a bound system service (billing), which StandInDevice serves
            }
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // Created once per class and kept across pumps, so each service keeps its state
                // between starts.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
        // At most one opened screen is answered per pump, and its result goes straight to the
        // host's onActivityResult.
        StandInDevice.ScreenResult screen = StandInDevice.answerOpenedScreen(activity);
        if (screen != null) {
            shadowOf(activity).callOnActivityResult(screen.requestCode, screen.resultCode, screen.data);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (confirm != null && dialog != null && dialog.isShowing()) {
            // The button is looked up by its resource id name in the app's package.
            dialog.findViewById(ResourceUtil.getResourceId(activity.getPackageName(), "id", confirm)).performClick();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Identity check: the same request object is granted once, while a new request, even for
        // the same permissions, is granted again.
        if (request != null && request != answered) {
            answered = request;
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PERMISSION_GRANTED for every requested
            // permission.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // The short sleep gives background threads time between rounds, since every wait loop
        // calls pump over and over.
        Thread.sleep(10);
    }

    /**
     * Collects the events that arrive until none came for quietMs.
     */
    public static List<EventPlugin.Event> await(Activity activity, long quietMs) throws Exception {
        List<EventPlugin.Event> got = new ArrayList<>();
        // last moves forward with every event, which restarts the quiet window. For example, with
        // 3000 ms, events at 1 s and 2.5 s end the wait at about 5.5 s.
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() - last < quietMs) {
            pump(activity);
            // Takes every queued event without blocking, including events left over from earlier
            // lines.
            for (EventPlugin.Event e; (e = EventPlugin.events.poll()) != null; ) {
                got.add(e);
                last = System.currentTimeMillis();
            }
        }
        return got;
    }
}
