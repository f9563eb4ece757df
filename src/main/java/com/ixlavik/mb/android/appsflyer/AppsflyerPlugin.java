/*
 * Sends registration, login, order-creation and purchase events to the AppsFlyer library through
 * one shared instance. init sets up the library: it turns off IMEI collection, supplies the
 * Android ID from secure settings and starts tracking with a dev key. The event methods then call
 * trackEvent. The first three events send a fixed status of success. The purchase event sends
 * revenue, content id and currency taken from a Bundle, and is dropped with a log line when any of
 * these is empty.
 */
package com.ixlavik.mb.android.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.ixlavik.mb.android.common.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerPlugin extends Plugin {
    private static AppsflyerPlugin INSTANCE = null;
    private String TAG = AppsflyerPlugin.class.getSimpleName();

    /**
     * 获取实例的方法
     */
    public static AppsflyerPlugin getInstance() {
        if (INSTANCE == null) {
            synchronized (AppsflyerPlugin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppsflyerPlugin();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public synchronized void init(Activity parent) {
        super.init(parent);

        Log.d(TAG,"onInitialize");

        // These settings are applied before startTracking runs below, so they are in place when
        // tracking begins.
        AppsFlyerLib.getInstance().setCollectIMEI(false);

        AppsFlyerLib.getInstance().setAndroidIdData(
                Settings.Secure.getString(parent.getContentResolver(), Settings.Secure.ANDROID_ID));

        // Uses the Application rather than the activity, so tracking is not tied to this
        // activity's lifetime.
        AppsFlyerLib.getInstance().startTracking(parent.getApplication(),"YOUR_APPSFLYER_DEV_KEY");

        Log.d(TAG,"onInitialize completed");
    }

    public void OnPlayerRegister(Context context) {
        if (context == null) {
            Log.d(TAG, "Context is null");
            return;
        }
        // The three status events differ only in their event name, and each sends a one-entry map.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("status","success");
        AppsFlyerLib.getInstance().trackEvent(context,"af_complete_registration", eventValue);
        Log.d(TAG, "appsflyer注册事件已上报");

    }



    public void OnPlayerLogin(Context context) {
        if (context == null) {
            Log.d(TAG, "Context is null");
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("status","success");
        AppsFlyerLib.getInstance().trackEvent(context,"af_login", eventValue);
        Log.d(TAG, "appsflyer登陆事件已上报");
    }

    public void OnPlayerCreateOrder(Context context) {
        if (context == null) {
            Log.d(TAG, "Context is null");
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("status","success");
        AppsFlyerLib.getInstance().trackEvent(context,"pay_created", eventValue);
        Log.d(TAG, "appsflyer创建订单事件已上报");
    }
    public void OnPurchase(Context context,Bundle data) {
        String af_revenue = data.getString("af_revenue");
        String af_content_id = data.getString("af_content_id");
        String af_currency = data.getString("af_currency");
        // All three values are required. For example, a Bundle with revenue and currency but no
        // content id only logs an error and sends nothing.
        if(TextUtils.isEmpty(af_revenue)||TextUtils.isEmpty(af_content_id) ||TextUtils.isEmpty(af_currency)){
            Log.d(TAG, "上传参数有错，请检查");
        }else{
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue",af_revenue);
            eventValue.put("af_content_id",af_content_id);
            eventValue.put("af_currency",af_currency);
            AppsFlyerLib.getInstance().trackEvent(context,"af_purchase", eventValue);
            Log.d(TAG, "appsflyer支付事件已上报");
        }

    }

}
