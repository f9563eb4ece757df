/*
 * Drives SDK initialization. init checks its arguments and the network on the caller's thread,
 * then posts work to one background HandlerThread. On a first run with no saved access token, that
 * work requests storage and phone permissions, handled by InitPermissionResultListener. Otherwise,
 * and after the permission result, InitTokenTask fetches the token and InitTokenCallback posts
 * InitDeviceTask. These package classes share activity, pendingEvents, initialized and the static
 * handler, so init must run first because it creates the handler.
 */
package com.ixlavik.mb.android.logic.init;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.mb.android.common.Permissions.PermissionManager;
import com.ixlavik.mb.android.common.data.ResourceLoader;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.utils.DeviceUtils;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.common.utils.SharedPreferencesUtil;
import com.ixlavik.mb.android.logic.listener.InitCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class InitManager {

    public static final String TAG = "InitManager";
    /**
     * Created by the first init call and reused afterwards. Tasks posted to it run one after
     * another in posting order on its background thread.
     */
    protected static Handler handler;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile InitManager instance;

    public static InitManager getInstance() {
        if (instance == null) {
            synchronized (InitManager.class) {
                if (instance == null) {
                    instance = new InitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Throws rather than returning null when init has not yet created the handler.
     */
    private static Handler getHandler() {
        if (handler == null) {
            throw new RuntimeException("getsApiHandler never created");
        }
        return handler;
    }

    /**
     * Set to true by InitDeviceTask at the end of a successful run, and read by isInitialized.
     */
    boolean initialized = false;
    /**
     * Dlog event ids recorded before dlog is started. InitPermissionResultListener adds them and
     * InitDeviceTask logs and clears them.
     */
    List<String> pendingEvents = new ArrayList<String>();
    /**
     * Saved by init only after its checks pass. The background tasks and
     * onRequestPermissionsResult read it.
     */
    Activity activity;

    private InitManager() {
    }

    /**
     * mb_sdk初始化
     *
     * @param activity 初始化login所在的Activity
     * @param callBack 初始结果回调
     */
    public final void init(final Activity activity, final InitCallBackListener callBack) {
        // The handler is created before the argument checks, so even a call that fails here leaves
        // the background thread running.
        if (handler == null) {
            HandlerThread mHandlerThread = new HandlerThread("mb_sdk_thread", -16);
            mHandlerThread.start();
            handler = new Handler(mHandlerThread.getLooper());
        }

        // A null callBack only produces a log entry. A null activity with a callback reports
        // PARAM_ERROR.
        if (activity == null || callBack == null) {
            Log.e(TAG, "sdk init fail : activity or callBackListener = null");
            if (callBack != null) {
                callBack.onFailure(ErrCode.PARAM_ERROR);
            }
            return;
        }

        // Without the ACCESS_NETWORK_STATE permission the network counts as unavailable, so init
        // fails with NETWORK_ERROR even when the device is online.
        boolean hasPermissionAccessNetworkState = DeviceUtils.hasPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE);

        boolean isNetworkAvailable = false;
        if (hasPermissionAccessNetworkState) {
            ConnectivityManager manager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isNetworkAvailable = true;
            }
        }
        if (!isNetworkAvailable) {
            Logger.d(TAG, "sdk init fail = ErrCode.NETWORK_FAIL");
            callBack.onFailure(ErrCode.NETWORK_ERROR);
            return;
        }
        // Stored before the task is posted, because the tasks read manager.activity on the
        // background thread.
        this.activity = activity;
        Runnable mTask = new Runnable() {

            @Override
            public final void run() {
                ResourceLoader.getInstance(activity.getApplication());
                //初始化sharepreference
                final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(activity);
                sharedPreferencesUtil.init();
                // The first-run flag defaults to true when absent. On a fresh install the flag is
                // absent and access_token is empty, so permissions are requested. The permission
                // listener then sets the flag false, so later runs go straight to loadAccessToken.
                boolean first = SharedPreferencesUtil.getBoolean("key_is_frist", true);
                String udid = SharedPreferencesUtil.getString("access_token");
                if (first && TextUtils.isEmpty(udid)) {
                    requestPermissions(callBack);
                } else {
                    loadAccessToken(callBack);
                }
            }
        };
        handler.post(mTask);
    }

    private void requestPermissions(InitCallBackListener callBack) {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        // The result comes back through PermissionManager once the host forwards it via
        // onRequestPermissionsResult.
        PermissionManager.getInstance().requestPermissions(activity, permissions,
                new InitPermissionResultListener(this, callBack));
    }

    private void loadAccessToken(InitCallBackListener callBack) {
        // Posting rather than calling directly makes the token fetch run after the current handler
        // task finishes.
        handler.post(new InitTokenTask(this, callBack));
    }

    private void finishInit(Activity activity, String accessToken, InitCallBackListener callBack) {
        // Posts InitDeviceTask with a token supplied by the caller, skipping the token fetch.
        handler.post(new InitDeviceTask(this, activity, accessToken, callBack));
    }

    /**
     * The host Activity must forward its permission results here. Otherwise the permission
     * listener never fires and initialization stops at the permission step.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public final boolean isInitialized() {
        return initialized;
    }
}
