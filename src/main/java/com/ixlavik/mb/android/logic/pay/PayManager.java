/*
 * Runs a Google Play purchase or subscription end to end. subscribe and buy each log an analytics
 * event and then share startPay. startPay checks login and the identifier, fetches product details
 * through ExtendManager, strips the currency prefix from the price, and creates a server order
 * through PaymentCreateRequest. It then invokes the google_pay plugin with that order id. A plugin
 * success is saved through OrderNotifyManager before the caller's listener is told. Each stage's
 * failure logs a DlogBridge event and reaches the caller as an ErrCode.
 */
package com.ixlavik.mb.android.logic.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.google.gson.Gson;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.common.utils.CommonUtils;
import com.ixlavik.mb.android.google.pay.bean.Order;
import com.ixlavik.mb.android.logic.account.LoginManager;
import com.ixlavik.mb.android.logic.extend.ExtendManager;
import com.ixlavik.mb.android.logic.entity.PayInfo;
import com.ixlavik.mb.android.logic.entity.ProductInfo;
import com.ixlavik.mb.android.logic.listener.PayCallBackListener;
import com.ixlavik.mb.android.logic.pay.db.OrderNotifyManager;
import com.ixlavik.mb.android.logic.plugin.PluginManager;
import com.ixlavik.mb.android.logic.request.PaymentCreateRequest;
import com.ixlavik.mb.android.logic.thirdparty.AppsFlyerBridge;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;
import com.ixlavik.mb.android.logic.thirdparty.FacebookEventBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付管理类，管理支付流程
 */
public class PayManager {
    /**
     * Lazily created by getInstance. PayManager has no other instance fields, so every caller
     * shares the same stateless object.
     */
    private static PayManager sInstance;
    public static final String TAG = "PayManager";

    private PayManager() {
    }

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both passed the outer test from building two instances.
     */
    public static PayManager getInstance() {
        if (sInstance == null) {
            synchronized (PayManager.class) {
                if (sInstance == null) {
                    sInstance = new PayManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 订阅接口
     *
     * @param activity         当前activity
     * @param identifier       商品identifier
     * @param bindPlayerId     应用内玩家ID
     * @param notifyUrl        回调地址
     * @param callBackListener 支付结果回调监听
     */
    public final void subscribe(final Activity activity, final String identifier, final String bindPlayerId, final String notifyUrl, final PayCallBackListener callBackListener) {
        // 拉起google支付页面
        DlogBridge.getInstance(activity).customEvent("US02000502");
        // "subs" makes startPay look the product up as a subscription and send paymethod 407 to
        // the server.
        startPay(activity, identifier, bindPlayerId, notifyUrl, callBackListener, "subs");
    }

    /**
     * Google支付接口（仅Google支付使用此接口）
     *
     * @param activity         当前activity
     * @param identifier       商品identifier
     * @param bindPlayerId     应用内玩家ID
     * @param notifyUrl        回调地址
     * @param callBackListener 支付结果回调监听
     */
    public final void buy(final Activity activity, final String identifier, final String bindPlayerId, final String notifyUrl, final PayCallBackListener callBackListener) {
        // 拉起google支付页面
        DlogBridge.getInstance(activity).customEvent("US02000501");
        // "inapp" makes startPay look up a one-time product and send paymethod 156.
        startPay(activity, identifier, bindPlayerId, notifyUrl, callBackListener, "inapp");

    }

    /**
     * 发起订单请求
     */
    private void startPay(final Activity activity, final String identifier, final String extralInfo, final String notifyUrl, final PayCallBackListener callBackListener, final String payType) {
        // 用户首先要处于登录状态
        if (!LoginManager.getInstance().isLoggedIn()) {
            // When no one is logged in, the listener fails at once and no product lookup, order or
            // plugin call is made.
            callBackListener.onFailure(ErrCode.NEED_LOGIN_FRIST);
        } else {
            // TextUtils.isEmpty rejects both null and "". The return stops the flow before any
            // network work.
            if (TextUtils.isEmpty(identifier)) {
                Log.e(TAG, "pay Fail : identifier = null");
                callBackListener.onFailure(ErrCode.PARAM_ERROR);
                return;
            }

            // Everything after this point runs inside the lookup's callbacks; payType selects
            // in-app or subscription product details.
            ExtendManager.getInstance().getProductInfo(activity, payType, identifier, new CallBackListerner<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("Product", result);
                    // This event is logged before parsing, so it also fires when the product JSON
                    // later fails to parse or has no price.
                    DlogBridge.getInstance(activity).customEvent("US02000516");
                    // 从result获取价格和币种
                    final ProductInfo productInfo = new Gson().fromJson(result,
                            ProductInfo.class);
                    // A missing price makes trim() throw. The catch below turns that into
                    // UNKNOWN_ERROR. The catch covers only code that runs before send()
                    // returns.
                    try {
                        // Gson returns null for an empty result. The resulting
                        // NullPointerException here also ends in the catch below.
                        final String priceText = productInfo.getPrice().trim();
                        // 从第一个数字开始截取价格，去掉前面的货币符号
                        int start = 0;
                        // The loop scans for the first ASCII digit. With no digit at all, or an
                        // empty string, start stays 0 and the whole text is kept.
                        if (priceText != null && !"".equals(priceText)) {
                            for (int i = 0; i < priceText.length(); i++) {
                                if (priceText.charAt(i) >= '0' && priceText.charAt(i) <= '9') {
                                    start = i;
                                    break;
                                }
                            }
                        }
                        // Only the leading prefix is cut. For example, "US$4.99" gives start 3 and
                        // price "4.99", while "1,299.00" keeps its comma because it comes after
                        // the first digit.
                        final String price = priceText.substring(start, priceText.length());
                        final HashMap<String, String> map = new HashMap<String, String>();
                        // product_id comes from CommonUtils.getTimestamp13 rather than the store
                        // identifier, which travels separately as p_identifier.
                        map.put("product_id", CommonUtils.getTimestamp13());
                        map.put("product_name", productInfo.getTitle());
                        map.put("p_identifier", identifier);
                        map.put("price", price);
                        map.put("currency", productInfo.getPrice_currency_code());
                        // price and charge_amount carry the same stripped string.
                        map.put("charge_amount", price);
                        map.put("notify_url", notifyUrl);
                        map.put("extral_info", extralInfo);
                        // Any payType other than "inapp" maps to 407. In this class startPay is
                        // reached only with "inapp" or "subs".
                        map.put("paymethod", payType.equals("inapp") ? "156" : "407");
                        // A server order must exist before the store is opened. Its success
                        // continues to the plugin, and its failure ends the flow with
                        // CREAT_ORDER_ERROR.
                        PaymentCreateRequest.create(activity.getApplication(), map, new OnHttpResponseListener<Order>() {
                            @Override
                            public void onSuccess(final Order order) {
                                Log.i(TAG, "ledouOrderId : " + order.getOrder_id());
                                // 调用对应的支付方式，拉起对应支付渠道

                                Map<String, String> extras = new HashMap<String, String>();

                                // The plugin receives the store identifier, the server order id
                                // and the purchase type in this map.
                                extras.put("identifier", identifier);
                                //乐斗订单号
                                extras.put("ledouOrderId", order.getOrder_id());
                                extras.put("pay_type", payType);

                                // Receives the plugin's purchase result as a string map. Success
                                // is saved before anything else happens, and failure is sorted
                                // into one analytics event.
                                final CallBackListerner payCallback = new CallBackListerner<HashMap<String, String>>() {
                                    @Override
                                    public void onSuccess(HashMap<String, String> purchase) {

                                        // The purchase data is stored against the current player
                                        // and order before the caller hears of success. If the
                                        // save fails, the purchase is reported as a failure.
                                        OrderNotifyManager.getInstance().saveOrder(LoginManager.getInstance().getPlayerId(), order.getOrder_id(), identifier, "google_pay", purchase, new PayCallBackListener() {
                                            // Reached only after the purchase is saved. The
                                            // attribution SDKs and the caller hear of the purchase
                                            // from here.
                                            @Override
                                            public void onSuccess(PayInfo payInfo) {
                                                // Facebook and AppsFlyer get the stripped price
                                                // string, not a parsed number, with the product's
                                                // currency code and the server order id.
                                                Bundle params = new Bundle();
                                                params.putString("af_revenue", price);
                                                params.putString("af_content_id", identifier);
                                                params.putString("af_currency", productInfo.getPrice_currency_code());
                                                params.putString("af_order_id", order.getOrder_id());
                                                // 通知Facebook SDK支付完成
                                                FacebookEventBridge.getInstance(activity).logPurchase(params);
                                                //通知AppsFlyer SDK支付完成
                                                AppsFlyerBridge.getInstance(activity).onPurchase(identifier, productInfo.getPrice_currency_code(), price);
                                                // 通知支付完成
                                                DlogBridge.getInstance(activity).customEvent("US02000503");
                                                // 通知加钻成功
                                                DlogBridge.getInstance(activity).customEvent("US02000509");
                                                // The caller is told last, after every analytics
                                                // event for the purchase has been logged.
                                                callBackListener.onSuccess(payInfo);
                                            }

                                            // Five known save-failure codes first log their own
                                            // event. Every code then logs the generic event and
                                            // reaches the caller unchanged.
                                            @Override
                                            public void onFailure(ErrCode code) {
                                                // 通知订单失败
                                                if (code == ErrCode.REQUEST_WAS_ILLEGAL) {
                                                    // 请求不合法
                                                    DlogBridge.getInstance(activity).customEvent("US02001103");
                                                } else if (code == ErrCode.PARAMETER_CONFIGURATION_ERROR) {
                                                    // 参数配置错误
                                                    DlogBridge.getInstance(activity).customEvent("US02001104");
                                                } else if (code == ErrCode.ORDER_DOES_NOT_EXIST) {
                                                    // 订单不存在
                                                    DlogBridge.getInstance(activity).customEvent("US02001105");
                                                } else if (code == ErrCode.REPEAT_REQUEST) {
                                                    // 重复请求
                                                    DlogBridge.getInstance(activity).customEvent("US02001106");
                                                } else if (code == ErrCode.PARAM_ERROR) {
                                                    // 参数错误
                                                    DlogBridge.getInstance(activity).customEvent("US02001107");
                                                }
                                                // 通知加钻订单失败
                                                DlogBridge.getInstance(activity).customEvent("US02000508");
                                                callBackListener.onFailure(code);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(ErrCode code) {
                                        // This default covers any code not matched below,
                                        // including codes the switch does not list.
                                        String eventId = "US02000506";
                                        // A user cancel is still delivered to the caller through
                                        // onFailure, as GOOGLE_PAY_CANCEL, but with its own event.
                                        if (code == ErrCode.GOOGLE_PAY_CANCEL) {
                                            // 取消支付
                                            eventId = "US02000507";
                                        } else {
                                            // 支付失败(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE 网络不可用)
                                            // 支付失败(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE 支付不可用)
                                            // 支付失败(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE 商品不可用)
                                            // 支付失败(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR Google支付配置开发者错误)
                                            // 支付失败(BILLING_RESPONSE_RESULT_ERROR 统一错误码)
                                            // 支付失败(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED Google支付:用户已经有 该订阅项)
                                            // 支付失败(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED Google支付:用户不存在该订阅项)

                                            switch (code) {
                                                // Each listed billing response code replaces the
                                                // default with its own event id. Unlisted codes fall
                                                // through with the default.
                                                case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
                                                    eventId = "US02000517";
                                                    break;
                                                case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                                                    eventId = "US02000518";
                                                    break;
                                                case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                                                    eventId = "US02000519";
                                                    break;
                                                case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                                                    eventId = "US02000520";
                                                    break;
                                                case BILLING_RESPONSE_RESULT_ERROR:
                                                    eventId = "US02000521";
                                                    break;
                                                case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                                                    eventId = "US02000522";
                                                    break;
                                                case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                                                    eventId = "US02000523";
                                                    break;
                                            }
                                        }
                                        // Exactly one event is logged per plugin failure before
                                        // the code is passed on.
                                        DlogBridge.getInstance(activity).customEvent(eventId);
                                        callBackListener.onFailure(code);
                                    }
                                };

                                // The plugin is looked up only after the server order exists, so
                                // each plugin payment carries a server order id.
                                final Plugin plugin = PluginManager.getInstance(activity).getPlugin("google_pay");
                                // The parameter types must match the plugin's pay(Activity, Map,
                                // CallBackListerner) signature for the reflective call to resolve.
                                PluginManager.getInstance().invokeMethod(plugin, "pay", new Class[]{Activity.class, Map.class, CallBackListerner.class},
                                        new Object[]{activity, extras, payCallback});

                            }

                            @Override
                            public void onFailure(String errCode, String errMsg) {
                                // The server's code and message are only logged. The caller always
                                // receives CREAT_ORDER_ERROR.
                                Log.e(TAG, "pay Fail :" + errMsg);
                                DlogBridge.getInstance(activity).customEvent("US02000505");
                                callBackListener.onFailure(ErrCode.CREAT_ORDER_ERROR);
                            }
                        }).send();
                    } catch (Exception e) {
                        // Exceptions from parsing, price slicing or building the request end here.
                        // They are logged as text and reported to the caller as UNKNOWN_ERROR.
                        Log.e(TAG, "pay Fail :" + e.toString());
                        callBackListener.onFailure(ErrCode.UNKNOWN_ERROR);
                    }
                }

                @Override
                public void onFailure(ErrCode errCode) {
                    // A failed product lookup logs its own event and passes the lookup's ErrCode
                    // through unchanged.
                    DlogBridge.getInstance(activity).customEvent("US02000504");
                    callBackListener.onFailure(errCode);
                }
            });

        }
    }

    private static void startGooglePay(Activity activity) {
        Plugin plugin = PluginManager.getInstance(activity).getPlugin("google_pay");
        PluginManager.getInstance().invokeMethod(plugin, "pay", new Class[]{Activity.class}, new Object[]{activity});
    }

}
