/*
 * Performs the final initialization step on the SDK handler thread. It derives a device UUID from
 * android_id and, when READ_PHONE_STATE is granted, from telephony ids, then passes it with the
 * access token to SkynetCache. Next it loads plugins, starts dlog, posts advertising setup to the
 * UI thread and resends unnotified orders. It then flushes the dlog event ids queued in the
 * manager's pendingEvents, marks the manager initialized and posts the success callback to the UI
 * thread.
 */
package com.ixlavik.mb.android.logic.init;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.utils.DeviceUtils;
import com.ixlavik.mb.android.logic.listener.InitCallBackListener;
import com.ixlavik.mb.android.logic.pay.db.OrderNotifyManager;
import com.ixlavik.mb.android.logic.plugin.PluginManager;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.UUID;

final class InitDeviceTask implements Runnable {


    final InitManager manager;
    final Activity activity;
    final String accessToken;
    final InitCallBackListener listener;

    InitDeviceTask(InitManager manager, Activity activity,
                          String accessToken, InitCallBackListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.accessToken = accessToken;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Application app = activity.getApplication();
        Context context = activity.getApplication();
        // Without READ_PHONE_STATE both strings stay empty, so only android_id varies the UUID.
        String mImei = "";
        String mImsi = "";
        if (DeviceUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            // Appending to "" turns a null result into the text "null", so the hashCode calls
            // below never meet a null reference.
            mImei += DeviceUtils.callTelephony("getDeviceId", context);
            mImsi += DeviceUtils.callTelephony("getSimSerialNumber", context);
        }

        String mAndroidId = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");

        // The int hash is sign-extended to a long and becomes the UUID's most significant bits.
        long mAndroidIdHash = mAndroidId.hashCode();
        // ORs the IMEI hash shifted left 32 bits with the IMSI hash taken unsigned. For example,
        // IMEI hash 1 and IMSI hash -2 give 0x00000001FFFFFFFE.
        long mImeiHash = ((long) mImei.hashCode() << 32) | (mImsi.hashCode() & 0xffffffffL);
        UUID deviceUUID = new UUID(mAndroidIdHash, mImeiHash);

        // 1.SkynetCache
        SkynetCache.init(app, deviceUUID.toString(), accessToken);

        // 2.加载插件
        PluginManager mPluginManager = PluginManager.getInstance(activity);
        // Plugins are loaded before dlog and advertising so those later steps can find them.
        mPluginManager.loadAllPlugins();

        // 3.dlog初始化
        DlogBridge.getInstance(activity).onInit();
        DlogBridge.getInstance(activity).customEvent("US02001001");

        // 4.广告
        activity.runOnUiThread(new InitAdvertisingTask(this));

        // 5.重新发送通知请求
        OrderNotifyManager.getInstance().resendUnnotified();

        // 6. log
        for (String pendingEvent : manager.pendingEvents) {
            // Events queued by InitPermissionResultListener are logged only here, after dlog's
            // onInit. Clearing the list afterwards keeps them from being sent twice.
            DlogBridge.getInstance(activity).customEvent(pendingEvent);
        }
        manager.pendingEvents.clear();
        DlogBridge.getInstance(activity).customEvent("US02001002");

        // The flag is set before the success callback is posted, so isInitialized already returns
        // true when the listener runs.
        manager.initialized = true;
        activity.runOnUiThread(new InitSuccessNotifier(this));
    }
}
