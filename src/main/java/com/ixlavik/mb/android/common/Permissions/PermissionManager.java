/*
 * Keeps one pending permission request in a process-wide instance. requestPermissions stores the
 * asked names and the listener, then shows the system dialog on the UI thread. The host activity
 * must pass its result to onRequestPermissionsResult, which takes and clears the pending pair
 * under the lock and answers outside it. The requestCode of a fresh PermissionChecker ties the two
 * halves together.
 */
package com.ixlavik.mb.android.common.Permissions;

import android.app.Activity;
import android.os.Bundle;

/**
 * Asks for runtime permissions through PermissionChecker and calls the listener once per request
 * with one int per permission, keyed by its name: 0 granted, -1 denied. When all are granted
 * already, no dialog is shown and the listener is called at once.
 */
public final class PermissionManager {
    private static PermissionManager instance;

    /**
     * The pending pair is written and cleared only under the instance lock. A later request that
     * arrives before the answer replaces it, so only the newest listener is called.
     */
    private String[] permissions;
    private onPermissionsResultLister listener;

    private PermissionManager() {
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void requestPermissions(final Activity activity, final String[] permissions, onPermissionsResultLister listener) {
        final PermissionChecker checker = new PermissionChecker(activity);
        // Nothing is denied, so every entry stays 0 and the listener runs at once on the caller's
        // thread without storing anything.
        if (!checker.isAnyDenied(permissions)) {
            int[] granted = new int[permissions.length];
            listener.onPermissionsResult(toBundle(permissions, granted));
            return;
        }
        synchronized (this) {
            this.permissions = permissions;
            this.listener = listener;
        }
        // The dialog request always runs on the UI thread, whatever thread called this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionChecker.requestPermissions(activity, checker.requestCode, permissions);
            }
        });
    }

    /**
     * Results of another request code, or without a pending request, are ignored. A permission
     * missing from the results (a cancelled dialog) reads as its current state.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onPermissionsResultLister pending;
        String[] asked;
        synchronized (this) {
            // Claiming and clearing the pair in one locked step means a repeated delivery finds
            // listener null and returns, so each request is answered once.
            if (activity == null || listener == null || requestCode != new PermissionChecker(activity).requestCode) {
                return;
            }
            pending = listener;
            asked = this.permissions;
            listener = null;
            this.permissions = null;
        }
        PermissionChecker checker = new PermissionChecker(activity);
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // The negated denied flag is the fallback. A matching platform entry overrides it, and
            // for a name listed twice the last match wins.
            results[i] = -checker.checkDeniedFlag(asked[i]);
            // The loop is bounded by both arrays, so a shorter grantResults leaves the remaining
            // names at their fallback.
            for (int j = 0; permissions != null && j < permissions.length && j < grantResults.length; j++) {
                if (asked[i].equals(permissions[j])) {
                    results[i] = grantResults[j];
                }
            }
        }
        pending.onPermissionsResult(toBundle(asked, results));
    }

    private static Bundle toBundle(String[] permissions, int[] results) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < permissions.length; i++) {
            bundle.putInt(permissions[i], results[i]);
        }
        return bundle;
    }
}
