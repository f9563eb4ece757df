/*
 * Static helpers that set up device state through Robolectric shadows of the current application
 * and play the user's part. The setup calls for billing, the Facebook package, shared storage and
 * the expansion file must run before the code under test looks for those things.
 * answerOpenedScreen and idleUntil are meant to be polled from a driving loop that also idles the
 * main looper. Everything acts on RuntimeEnvironment's application, so these calls only work
 * inside a running Robolectric test.
 */
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.billing.BillingService;
import standin.facebook.FacebookUser;

/**
 * The device's and the user's part for the stand-ins under Robolectric (which starts no screen and
 * binds no service by itself): it makes the stand-in billing service the device's Play billing
 * service, installs the Facebook app when the Facebook stand-in's setting says so, and lets the user answer a stand-in screen that the host opened for a result.
 */
public final class StandInDevice {
    /**
     * The action the host binds for in-app billing. installPlayBilling registers both a resolve
     * entry and a service binding for an intent with this action and the store package.
     */
    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** What the host gets back from a screen it opened: its request code, result code and data. */
    public static final class ScreenResult {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        ScreenResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * No instances are made; every member is static.
     */
    private StandInDevice() {
    }

    /** Makes bindService of the Play billing intent reach the stand-in BillingService. */
    public static void installPlayBilling() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = BillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // The service is created here once, and its onBind result is the binder that later binds
        // of this intent receive.
        IBinder binder = Robolectric.setupService(BillingService.class).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingService.class.getName()), binder);
    }

    /** Installs the Facebook app on the device when the stand-in's setting says it is installed. */
    public static void installFacebookAppIfSet() {
        // When appInstalled is false nothing happens. A package installed earlier is not removed,
        // so switching from installed to missing leaves the app on the device.
        if (FacebookUser.appInstalled) {
            PackageInfo app = new PackageInfo();
            app.packageName = "com.facebook.katana";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
    }

    /**
     * The user answers the screen the host opened last (an activity started for a result, or the
     * store's buy intent): the screen runs and its answer comes back, as the system would hand it
     * to the host's onActivityResult. Null when the host opened nothing.
     */
    public static ScreenResult answerOpenedScreen(Activity host) throws ClassNotFoundException {
        ShadowActivity shadow = shadowOf(host);
        // Activities started for a result are checked first. Taking the entry consumes it, so each
        // screen is answered only once.
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        Intent screen;
        int requestCode;
        if (forResult != null) {
            screen = forResult.intent;
            requestCode = forResult.requestCode;
            // the same start is listed among the plain started activities too: take it there as well
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } else {
            // Otherwise the screen must have come from an intent sender, such as a purchase's
            // pending intent, and the request code is taken from the last recorded sender request.
            screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (screen == null || shadow.getLastIntentSenderRequest() == null) {
                return null;
            }
            requestCode = shadow.getLastIntentSenderRequest().requestCode;
        }
        // An intent with no component names no class to build; its started entry has already been
        // consumed above.
        if (screen.getComponent() == null) {
            return null; // a system screen, such as the permission dialog
        }
        // Throws ClassNotFoundException for an unknown class, and ClassCastException from
        // asSubclass when the class is not an Activity.
        Class<? extends Activity> type = Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible in that order, so the screen
        // decides its result during those steps; a screen that waits for later input reports only
        // what it has set by then.
        Activity opened = Robolectric.buildActivity(type, screen).setup().get();
        // Without a setResult call, the code is the activity's default of RESULT_CANCELED and the
        // data is null.
        return new ScreenResult(requestCode, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Gives the device its shared storage, where the app's expansion (OBB) directory lies. */
    public static void mountSharedStorage() {
        // Registers a directory named sdcard as external storage in Robolectric's environment
        // shadow; the driving code calls this before the game starts and before any expansion file
        // is put.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
    }

    /**
     * Puts the app's main expansion file, as the store downloads it, with the given content:
     * obb dir/main.versionCode.package.obb.
     */
    public static java.io.File putMainObb(String content) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package's own versionCode goes into the name; for example, versionCode 7 of package
        // a.b gives main.7.a.b.obb.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        java.io.File obb = new java.io.File(app.getObbDir(), "main." + info.versionCode + "." + app.getPackageName() + ".obb");
        // Writes the content as UTF-8 and replaces any earlier file, since Files.write with no
        // options creates or truncates.
        java.nio.file.Files.write(obb.toPath(), content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return obb;
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The 5000 ms deadline is wall-clock time. Each round idles the main looper once, then
        // sleeps 5 ms so background threads can post their work.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so the answer reflects the latest
        // state; false means it never held before the deadline.
        return condition.getAsBoolean();
    }
}
