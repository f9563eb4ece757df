/*
 * Makes sure a finished Google payment is reported to the server, keeping a local copy until the
 * server settles it. saveOrder serializes the request parameters into an OrderNotifyDb row and
 * then makes the first send through notifyServer, which answers the caller's listener. A success
 * reply, or either of the two codes treated as final, deletes the row. Any other failure on the
 * first send starts resendUnnotified, which posts the whole saved list to the handler five times,
 * twenty seconds apart. Each handler pass resends only the orders still in the table, and these
 * retries never call a listener.
 */
package com.ixlavik.mb.android.logic.pay.db;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.common.utils.SerializeUtil;
import com.ixlavik.mb.android.google.pay.bean.PluginGoogleNotify;
import com.ixlavik.mb.android.logic.entity.PayInfo;
import com.ixlavik.mb.android.logic.listener.PayCallBackListener;
import com.ixlavik.mb.android.logic.pay.db.OrderNotifyDb.OrderNotifyDbHelper;
import com.ixlavik.mb.android.logic.pay.db.OrderNotifyDb.OrderQueryBean;
import com.ixlavik.mb.android.logic.request.GooglePayNotifyRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderNotifyManager {

    private static final String TAG = "OrderNotifyManager";
    //单例
    private static OrderNotifyManager instance;
    /**
     * Runs each resend pass on the thread whose Looper this Handler was bound to when the manager
     * was built; msg.obj carries the list read by resendUnnotified.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            //解析实体
            ArrayList<OrderQueryBean> orderQueryBeens = null;
            try {
                // The generic cast is unchecked, so only an object that is not an ArrayList lands
                // in the catch; a null obj simply leaves the list null.
                orderQueryBeens = (ArrayList<OrderQueryBean>) msg.obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (orderQueryBeens == null) {
                if (ApiConfig.DEBUG) {
                    Log.w(TAG, "当前补单订单解析失败");
                }
                return;
            }
            //补单
            for (final OrderQueryBean orderQueryBean : orderQueryBeens) {
                //如果当前数据库有订单，才会继续补单
                if (OrderNotifyDb.getInstance(SkynetCache.getInstance().getApplication()).hasOrder(orderQueryBean.getOrderId())) {
                    //解析请求参数
                    HashMap<String, String> request = SerializeUtil.deserialize(orderQueryBean.getPayParams());
                    // An unreadable blob or an empty map is skipped so the other orders in the
                    // pass are still sent; its row stays in the table for later passes.
                    if (request == null || request.isEmpty()) {
                        Log.w(TAG, "saveOrder: 请求参数反序列化失败 " + new String(orderQueryBean.getPayParams()));
                        continue;
                    }
                    // With isFirst false and a null identifier and listener, the reply only
                    // affects the table: success or a final code deletes the row, other failures
                    // leave it for the next pass and start no new round.
                    notifyServer(false, orderQueryBean.getOrderId(), null, request, null);
                }
            }
        }
    };

    /**
     * The first call must come from a thread with a Looper, because the Handler field is created
     * together with the manager.
     */
    public static OrderNotifyManager getInstance() {
        if (instance == null) {
            synchronized (OrderNotifyManager.class) {
                if (instance == null) {
                    instance = new OrderNotifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 使用方法
     * OrderNotifyManager.getInstance().saveOrder(...);
     *
     * @param userId      用户id
     * @param orderId     订单号
     * @param identifier  计费点
     * @param paymentType 渠道号
     * @param reqData     请求的参数（普通的http请求参数，必传）
     */
    public final void saveOrder(String userId, String orderId,
                                final String identifier, String paymentType,
                                HashMap<String, String> reqData,
                                final PayCallBackListener listerner) {

        // The row is written before the request is sent, so the order survives a crash or a failed
        // request and can be resent. If serialization fails, nothing is stored and only this one
        // attempt is made.
        //序列化 保存
        byte[] payParamsBytes = SerializeUtil.serialize(reqData);
        if (payParamsBytes == null) {
            Log.w(TAG, "saveOrder: 请求参数序列化失败");
        } else {
            Logger.log(TAG, "请求参数序列化结果：" + new String(payParamsBytes));
            //反序列化测试
            SerializeUtil.deserialize(payParamsBytes);
            ContentValues contentValues = new ContentValues();
            contentValues.put(OrderNotifyDbHelper.COLUMN_PLAYER_ID, userId);
            contentValues.put(OrderNotifyDbHelper.COLUMN_ORDER_ID, orderId);
            contentValues.put(OrderNotifyDbHelper.COLUMN_PAY_TYPE, paymentType);
            contentValues.put(OrderNotifyDbHelper.COLUMN_PAY_PARAMS, payParamsBytes);
            OrderNotifyDb.getInstance(SkynetCache.getInstance().getApplication()).insert(contentValues);
        }

        // Runs even when nothing was stored, so the caller still gets an answer; in that case a
        // plain failure leaves no row for the resend round.
        notifyServer(true, orderId, identifier, reqData, listerner);
    }

    /**
     * Sends one notification and settles the result from the reply. isFirst marks the send from
     * saveOrder. Only then, with a non-empty identifier and a listener, does a plain failure start
     * a resend round and report a mapped ErrCode. On success a PayInfo holding the order id and
     * identifier goes to onSuccess.
     */
    private void notifyServer(final boolean isFirst, final String orderId,
                              final String identifier,
                              HashMap<String, String> reqData,
                              final PayCallBackListener listerner) {
        // reqData must be non-null here, because toString is called on it before the request is
        // built.
        Logger.log(TAG, "google支付完成后，首次通知服务器:" + reqData.toString());
        GooglePayNotifyRequest mGooglePayNotifyRequest = GooglePayNotifyRequest.create(reqData, new OnHttpResponseListener<PluginGoogleNotify>() {
            @Override
            public void onSuccess(PluginGoogleNotify pluginGoogleNotify) {
                Log.i(TAG, "通知服务端渠道支付onSuccess: ");
                //删除数据库中本地保存的订单，不需要补单
                deleteOrder(orderId);
                // An empty identifier or a null listener suppresses the callback even on the first
                // send; the row was already deleted above.
                if (isFirst
                        && !TextUtils.isEmpty(identifier)
                        && listerner != null) {
                    Log.i(TAG, "首次通知服务器");
                    PayInfo payInfo = new PayInfo();
                    payInfo.setOrderId(orderId);
                    payInfo.setIdentifier(identifier);
                    listerner.onSuccess(payInfo);
                } else {
                    Log.i(TAG, "并非首次通知服务器");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.i(TAG, "通知服务端渠道支付onFailure: " + errorCode + " " + errorMsg);
                // This code is handled like a finished notification: the row is deleted, and a
                // first-time caller is told of the success.
                if (errorCode.equalsIgnoreCase("E0000000E")) {
                    deleteOrder(orderId);
                    if (isFirst
                            && !TextUtils.isEmpty(identifier)
                            && listerner != null) {
                        Log.i(TAG, "onFailure -> success: 首次通知服务器成功");
                        PayInfo payInfo = new PayInfo();
                        payInfo.setOrderId(orderId);
                        payInfo.setIdentifier(identifier);
                        listerner.onSuccess(payInfo);
                    } else {
                        Log.i(TAG, "onFailure -> success: 并非首次通知服务器，但也已成功");
                    }
                } else if (errorCode.equalsIgnoreCase("E0000000P")) {
                    // This code also ends the order: the row is removed so it is not resent, and
                    // any listener gets GOOGLE_SUBS_ERROR_ALREADY without the identifier check the
                    // other branches use.
                    if (listerner != null) {
                        listerner.onFailure(ErrCode.GOOGLE_SUBS_ERROR_ALREADY);
                    }
                    deleteOrder(orderId);
                } else if (isFirst
                        && !TextUtils.isEmpty(identifier)
                        && listerner != null) {
                    Log.i(TAG, "onFailure: 首次通知服务器 失败,开启补单模式");
                    // Starts a resend round for every saved order, not only this one; this order's
                    // row was not deleted, so it is included.
                    resendUnnotified();

                    // For example, a reply code of E00000008 becomes CHECK_FAILURE, and any code
                    // not listed keeps UNKNOWN_ERROR; every comparison ignores case.
                    ErrCode errCode = ErrCode.UNKNOWN_ERROR;
                    if (errorCode.equalsIgnoreCase("E00000008")) {
                        errCode = ErrCode.CHECK_FAILURE;
                    } else if (errorCode.equalsIgnoreCase("E00000004")) {
                        errCode = ErrCode.REQUEST_WAS_ILLEGAL;
                    } else if (errorCode.equalsIgnoreCase("E0000000B")) {
                        errCode = ErrCode.PARAMETER_CONFIGURATION_ERROR;
                    } else if (errorCode.equalsIgnoreCase("E00000002")) {
                        errCode = ErrCode.ORDER_DOES_NOT_EXIST;
                    } else if (errorCode.equalsIgnoreCase("E0000000E")) {
                        errCode = ErrCode.REPEAT_REQUEST;
                    } else if (errorCode.equalsIgnoreCase("E00000003")) {
                        errCode = ErrCode.PARAM_ERROR;
                    }
                    listerner.onFailure(errCode);
                } else {
                    // The attempt ends without a callback; the row stays, so a later pass of a
                    // running round, or a later round, can send it again.
                    Log.i(TAG, "onFailure: 并非首次通知服务器 失败,此次通知结束");
                }
            }
        });
        mGooglePayNotifyRequest.send();
    }

    /**
     * Gives a non-null listener a null result; a null listener is silently ignored.
     */
    private static void callSuccess(final CallBackListerner listerner) {
        if (listerner != null) {
            listerner.onSuccess(null);
        }
    }


    //////////////////////////////////////////////////////
    /// 以下为补单功能
    //////////////////////////////////////////////////////

    /**
     * 遍历查询所有数据库中的订单，进行补单
     */
    public final void resendUnnotified() {
        //取出所有没通知服务器的订单
        ArrayList<OrderQueryBean> orderQueryBeens = OrderNotifyDb.getInstance(SkynetCache.getInstance().getApplication()).queryAll();
        //补单
        if (orderQueryBeens.size() == 0) {
            // An empty table posts no messages, so nothing is retried.
            Logger.log(TAG, "当前没有订单需要补单");
        } else {
            //补单5次
            for (int i = 0; i < 5; i++) {
                //当存在订单的时候，每隔20秒，通知一次服务器
                Message msg = new Message();
                msg.obj = orderQueryBeens;
                // Delays come out as i times 20 times 1000 ms: 0, 20, 40, 60 and 80 seconds. All
                // five messages share the list read above, so an order saved after this call is
                // not part of this round, and one deleted in between is skipped by the handler's
                // hasOrder check.
                handler.sendMessageDelayed(msg, i * 20 * 1000);
            }
            Logger.log(TAG, "当前存在这些订单需要补单：" + orderQueryBeens.toString() + "  且已开始补单...");
        }
    }

    /**
     * 删除数据库中指定订单
     */
    private static void deleteOrder(String orderId) {
        // Removes every row with this order id, which also makes any pending resend passes skip
        // it.
        OrderNotifyDb.getInstance(SkynetCache.getInstance().getApplication()).deleteByOrderId(orderId);
    }

    /**
     * 查询数据库中的所有订单
     */
    private static ArrayList<OrderQueryBean> queryAllOrders() {
        //获取数据库中的数据，数据库类型为sqlite
        return OrderNotifyDb.getInstance(SkynetCache.getInstance().getApplication()).queryAll();
    }

    /**
     * 将订单保存到本地数据库
     */
    private static void saveOrderLocal(String userId, String orderId,
                                       String paymentType,
                                       HashMap<String, String> reqData) {
        //序列化 保存
        byte[] payParamsBytes = SerializeUtil.serialize(reqData);
        // Same store step as saveOrder but with no send; if serialization fails nothing is
        // written, and a stored row is only sent by a later resendUnnotified round.
        if (payParamsBytes == null) {
            Log.w(TAG, "saveOrder: 请求参数序列化失败");
        } else {
            Logger.log(TAG, "请求参数序列化结果：" + new String(payParamsBytes));
            //反序列化测试
            SerializeUtil.deserialize(payParamsBytes);
            ContentValues contentValues = new ContentValues();
            contentValues.put(OrderNotifyDbHelper.COLUMN_PLAYER_ID, userId);
            contentValues.put(OrderNotifyDbHelper.COLUMN_ORDER_ID, orderId);
            contentValues.put(OrderNotifyDbHelper.COLUMN_PAY_TYPE, paymentType);
            contentValues.put(OrderNotifyDbHelper.COLUMN_PAY_PARAMS, payParamsBytes);
            OrderNotifyDb.getInstance(SkynetCache.getInstance().getApplication()).insert(contentValues);
        }
    }
}
