/*
 * Records app events through one Facebook AppEventsLogger held in a static field. init must run
 * before any logging method, because it sets the SDK debug and logging flags, initializes the SDK
 * through FacebookInitializer, activates app event tracking and creates the logger. Each logging
 * method then builds a Bundle of parameters and passes it to that logger. Purchase data is read
 * from a Bundle keyed with af_ names, and the purchase is dropped with a debug log when any of its
 * four values is empty.
 */
package com.ixlavik.mb.android.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.common.utils.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;

public class FaceBookAppEventSDK extends Plugin {

    private Boolean isAdv;

    private CallBackListerner callBackListerner;

    /**
     * Static and replaced on every init, so the logger from the latest init serves every logging
     * method.
     */
    private static AppEventsLogger logger;

    private static FaceBookAppEventSDK INSTANCE;

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static FaceBookAppEventSDK getInstance(){
        if(INSTANCE==null){
            synchronized (FaceBookAppEventSDK.class){
                if (INSTANCE==null){
                    INSTANCE=new FaceBookAppEventSDK();
                }
            }
        }
        return INSTANCE;
    }
    private FaceBookAppEventSDK(){

    };

    public static final String TAG = "FaceBookAppEventSDK";

    @Override
    public synchronized void init(Activity activity) {
        super.init(activity);

        // Both branches add APP_EVENTS logging. Only the SDK debug flag depends on
        // ApiConfig.DEBUG.
        if (ApiConfig.DEBUG) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        } else {
            FacebookSdk.setIsDebugEnabled(false);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        // The application context is passed rather than the activity, so the SDK and the logger
        // are not bound to this activity's lifetime.
        FacebookInitializer.getInstance().init(activity.getApplicationContext());
        AppEventsLogger.activateApp(activity.getApplicationContext());
        logger = AppEventsLogger.newLogger(activity.getApplicationContext());
    }

    /**
     * Logs a completed registration, with the caller's string as the registration method
     * parameter; a null method is stored as a null value.
     */
    public void registration(String registrationMethod){
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,params);
    }
    /**
     * Example: af_revenue "4.99" and af_currency "USD" log a purchase of BigDecimal 4.99 in
     * Currency USD; a revenue that is not numeric makes Double.valueOf throw
     * NumberFormatException, and an unknown currency code makes Currency.getInstance throw
     * IllegalArgumentException.
     */
    public void logPurchasedEvent(Bundle bundle) {
        String revenue = bundle.getString("af_revenue");
        String contentType = bundle.getString("af_content_id");
        String currency = bundle.getString("af_currency");
        String orderId = bundle.getString("af_order_id");

        if (TextUtils.isEmpty(revenue)||TextUtils.isEmpty(contentType)||
        TextUtils.isEmpty(orderId)||TextUtils.isEmpty(currency)) {
            Logger.debug(TAG, "支付参数为空");
            return;
        }

        Logger.debug(TAG, "purchasedEvent:"+bundle.toString());

        Bundle params = new Bundle();
        // The item count is fixed at 1 whatever the Bundle holds.
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        // The content type parameter takes the af_content_id value, and the content id parameter
        // takes the af_order_id value.
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, orderId);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        logger.logPurchase(BigDecimal.valueOf(Double.valueOf(revenue)),Currency.getInstance(currency), params);
    }

    public void unlockedAchievement(String description){
        Bundle params = new Bundle();
        // An empty or null description leaves the parameter out, and the event is still logged.
        if(!TextUtils.isEmpty(description))
            params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, params);
    }

    public void comletedTutorial(String contentType ,String contentId){
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
    }

    public void achievedLevel(){
        Bundle params = new Bundle();
        // The level parameter is always the string "5", whatever level was reached.
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, "5");
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
    }

    /**
     * Copies every map entry into the Bundle as a string; an empty map logs the event with no
     * parameters, and the map itself must not be null.
     */
    public void logCustomEvent(String event, HashMap<String,String> params){
        Bundle bundle = new Bundle();
        Iterator<String> ito=params.keySet().iterator();
        while(ito.hasNext()) {
            String key = ito.next();
            bundle.putString(key,params.get(key));
        }
        logger.logEvent(event, bundle);
    }

}
