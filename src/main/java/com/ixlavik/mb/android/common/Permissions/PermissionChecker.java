/*
 * Wraps a Context to answer permission questions: whether a permission is listed in this app's own
 * manifest, whether a runtime permission is denied, and whether the app-ops service allows it. The
 * varargs methods each loop over a single-permission check and stop at the first hit, so they
 * return false when called with no arguments. App-op checks first turn a permission into an op
 * code through PermissionOpMapper, then ask the service through checkAppOp. The static methods
 * take an Activity because showing the request dialog and reading the rationale flag both need
 * one.
 */
package com.ixlavik.mb.android.common.Permissions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionChecker {
    private final Context context;
    public final int requestCode=5200;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns true as soon as one permission is missing from the manifest; each check reads the
     * package info again.
     */
    public final boolean hasUndeclaredPermission(String... permissions) {
        for (String permission : permissions) {
            if (isUndeclaredPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the requested-permission list from this app's own PackageInfo. The permission counts
     * as undeclared when it is absent, or when the manifest requests no permissions at all. If the
     * package lookup throws, the initial false is returned, so a failed lookup reads as declared.
     */
    public final boolean isUndeclaredPermission(String permission) {
        boolean isUndeclaredPermission=false;
        try {
            // The array is copied into a list only so contains can be used; the match is exact
            // string equality, e.g. "android.permission.CAMERA".
            List<String> permissionList = new ArrayList<>();
            PackageInfo packageInfo;
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions!=null){
                for (String requested : packageInfo.requestedPermissions) {
                    permissionList.add(requested);
                }
                if (!permissionList.contains(permission)) {
                    isUndeclaredPermission = true;
                } else {
                    isUndeclaredPermission = false;
                }
            } else {
                isUndeclaredPermission=true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isUndeclaredPermission;
    }

    /**
     * Stops at the first permission that checkSelfPermission reports as PERMISSION_DENIED.
     */
    public final boolean isAnyDenied(String... permissions) {
        for (String permission : permissions) {
            if (isDenied(permission)){
                return true;
            }
        }
        return false;
    }

    /**
     * The array is handed straight to ActivityCompat; results come back through the activity's
     * onRequestPermissionsResult callback.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 0x1450);
    }

    /**
     * True if any permission's op check returns MODE_ALLOWED (0). No arguments gives false.
     */
    public final boolean anyAppOpAllowed(String... permissions) {
        for (String permission : permissions ) {
            if (isAppOpAllowed(permission)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isAppOpAllowed(String permission) {
        // checkAppOp returns -1 before API 19 or on failure, and -1 never equals MODE_ALLOWED, so
        // both cases read as not allowed.
        int code = PermissionOpMapper.getOpCode(permission);
        return checkAppOp(context, code) == AppOpsManager.MODE_ALLOWED;
    }

    // 1 when the permission is not granted, 0 when it is
    public final int checkDeniedFlag(String permission) {
        // Any result other than PERMISSION_GRANTED gives 1.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? 0:1 ;
    }


    // AppOpsManager.checkOp is called by reflection; -1 when unavailable or on failure
    @SuppressLint("NewApi")
    public static int checkAppOp(Context context, int code) {
        // AppOpsManager exists from API 19 on; earlier versions go straight to -1.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class<?> clazz = AppOpsManager.class;
                // The overload taking an int op code is found at run time by name and parameter
                // types; any failure to find or invoke it falls into the catch.
                java.lang.reflect.Method method = clazz.getMethod("checkOp", int.class, int.class, String.class);
                // Binder.getCallingUid returns this process's own uid when no IPC call is being
                // handled, so from ordinary app code the op is checked for the app itself.
                Object ret = method.invoke(manager, code, Binder.getCallingUid(), context.getPackageName());
                // The unboxed int is an AppOpsManager mode, such as MODE_ALLOWED (0) or
                // MODE_IGNORED (1).
                return (Integer) ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }


    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }


    /**
     * Denied with no rationale to show is how a "don't ask again" refusal looks, but the rationale
     * flag is also false before the first request, so this case matches that too.
     */
    private boolean isPermanentlyDenied(Activity activity, String permission) {
        return isDenied(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
