/*
 * Runs Google billing for the plugin, sending product queries and purchases to GoogleHelperManager
 * and reporting back on the main thread. Setup runs on a background thread in initialize; until it
 * reports done, queries fail with an error and pay returns without any callback. The shared state
 * is the paying flag, the current product identifier, the platform order id and the callback. pay
 * sets all of them, and notifySuccess or notifyFailure clears paying, so only one purchase runs at
 * a time. onActivityResult must receive the purchase activity's result to finish the flow.
 */
package com.ixlavik.mb.android.google.pay.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlavik.mb.android.common.data.AppConfig;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.common.utils.SignUtil;
import com.ixlavik.mb.android.google.pay.gutil.Purchase;
import com.ixlavik.mb.android.google.pay.utils.GoogleHelperManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GooglePayManager {
    public static final String TAG = "GooglePayManager";
    /**
     * Request code that onActivityResult hands to GoogleHelperManager; results with other codes
     * are ignored.
     */
    public static final int REQUEST_CODE = 15555;

    private static GooglePayManager instance;
    /**
     * Set when pay begins and cleared only in notifySuccess and notifyFailure; while it is set, a
     * new pay call returns without a callback.
     */
    private boolean paying = false;

    private String identifier;
    private String platformOrderId;

    private GooglePayManager() {
    }

    public static GooglePayManager getInstance() {

        if (instance == null) {
            synchronized (GooglePayManager.class) {
                if (instance == null) {
                    instance = new GooglePayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread,
     * whichever thread finished the purchase.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Package-private so SuccessNotifier can read it; that class reads the field when it runs, not
     * when it is posted.
     */
    CallBackListerner callback;

    public final void initialize(final Activity activity) {
        Logger.info(TAG, "GooglePayPlugin onInitia lize");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Setup runs off the UI thread; isSetupDone stays false until it completes, and
                // pay and queryProducts check it.
                GoogleHelperManager.getInstance(activity).startSetup();
            }
        }).start();
    }

    public final void queryProducts(final Activity activity, final String itemType,
                                    final ArrayList<String> skus, final CallBackListerner<ArrayList<String>> listener) {
        // With setup unfinished the listener is told at once on the calling thread with
        // UNKNOWN_ERROR, and no thread starts.
        if (!GoogleHelperManager.getInstance(activity).isSetupDone()) {
            Log.e(TAG, "google sdk init fail");
            if (listener != null) {
                listener.onFailure(ErrCode.UNKNOWN_ERROR);
            }

            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleHelperManager.getInstance(activity.getApplicationContext());
                // The query runs on a worker thread and its result goes back through
                // runOnUiThread. A null or empty list, such as no matching skus, is reported as
                // GET_GOOGLE_PRODUCT_ERROR.
                final ArrayList<String> list = GoogleHelperManager.getInstance(activity).
                        querySkuDetails(itemType, skus);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && list.size() > 0) {

                            listener.onSuccess(list);

                        } else {
                            listener.onFailure(ErrCode.GET_GOOGLE_PRODUCT_ERROR);
                        }
                    }
                });
            }
        }).start();
    }

    public final void pay(final Activity activity, final Map<String, String> map, final CallBackListerner listener) {
        // Before setup is done the call returns without notifying the listener and without setting
        // paying.
        if (GoogleHelperManager.getInstance(activity).isSetupDone()) {
            if (paying) {
                return;
            }
            paying = true;
            // The map must hold "identifier", the platform order id and "pay_type"; a missing
            // "pay_type" throws on the equals call below after paying is already set.
            identifier = (String) map.get("identifier");
            platformOrderId = (String) map.get("ledouOrderId");
            this.callback = listener;
            final String payType = (String) map.get("pay_type");
            // "subs" selects the subscription flow, which goes ahead only when isSubscribed
            // returns true for the identifier. Any other type runs checkPurchase first and
            // purchases only if that reports success.
            if (payType.equals("subs")) {
                if (!GoogleHelperManager.getInstance(activity).isSubscribed(identifier)) {
                    notifyFailure(ErrCode.GOOGLE_PAY_FAIL);

                } else {
                    startPurchase(activity, true);
                }
            } else {
                GoogleHelperManager.getInstance(activity).checkPurchase(identifier, new GoogleHelperManager.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            startPurchase(activity, false);
                        } else {
                            notifyFailure(ErrCode.GOOGLE_PAY_FAIL);
                        }
                    }
                });
            }
        }
    }

    private void startPurchase(final Activity activity, final boolean subscribe) {
        // 启动购买流程
        GoogleHelperManager.PurchaseListener listener = new GoogleHelperManager.PurchaseListener() {
            @Override
            public void onSuccess(Purchase p) {

                // Subscription results carry the token under "token" and one-time purchases under
                // "purchaseToken", so the receiver can tell the two flows apart by key.
                final String tokenKey = subscribe ? "token" : "purchaseToken";
                HashMap<String, String> result = new HashMap<>();
                result.put("packageName", p.getPackageName());
                result.put("productId", p.getProductId());
                result.put(tokenKey, p.getToken());
                result.put("orderId", platformOrderId);
                result.put("subscrid", p.getSubscriptionId());
                result.put("purchaseTime", p.getPurchaseTime() + "");
                // The signature covers, in this order, package name, product id, token, platform
                // order id, purchase time, subscription id and app secret. This differs from the
                // map's key order, so a verifier must rebuild the same order. The purchase time is
                // added as decimal text, so 1500 becomes "1500".
                String failureSign = SignUtil.sign(p.getPackageName()
                        + p.getProductId() + p.getToken() + platformOrderId + p.getPurchaseTime() +
                        p.getSubscriptionId() + AppConfig.getInstance().getAppSecret());
                result.put("sign", failureSign);
                Logger.debug(TAG, "谷歌支付完成，收到的参数为：" + result);

                notifySuccess(result);
            }

            @Override
            public void onCancel() {
                notifyFailure(ErrCode.GOOGLE_PAY_CANCEL);
            }

            @Override
            public void onFailure(ErrCode errCode) {
                Log.e(TAG, "google pay fail : Purchase");
                notifyFailure(errCode);
            }
        };
        if (subscribe) {
            // Both flows pass the application context to the helper, the calling activity to start
            // the purchase, and the platform order id.
            GoogleHelperManager.getInstance(activity.getApplicationContext()).subscribe(activity, identifier, listener, platformOrderId);
        } else {

            GoogleHelperManager.getInstance(activity.getApplicationContext()).purchase(activity, identifier, listener, platformOrderId);
        }
    }

    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // For REQUEST_CODE, a result the helper does not accept as handled fails the payment with
        // GOOGLE_PAY_FAIL; an accepted result finishes through the PurchaseListener.
        if ((requestCode == REQUEST_CODE) && (!GoogleHelperManager.getInstance(activity.getApplicationContext()).handleActivityResult(requestCode, resultCode, data))) {
            notifyFailure(ErrCode.GOOGLE_PAY_FAIL);
        }
    }

    private void notifyFailure(final ErrCode code) {
        // Clearing paying before posting lets a new pay call start even while this failure is
        // still queued on the main thread.
        paying = false;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(code);
                }
            });
        }
    }

    private void notifySuccess(HashMap<String, String> data) {
        paying = false;
        if (callback != null) {
            // The success data is posted in a SuccessNotifier so the caller's onSuccess runs on
            // the main thread.
            handler.post(new SuccessNotifier(this, data));
        }
    }
}
