/*
 * Static entry points a game calls for SDK features. Each method only forwards its arguments to
 * one manager singleton and returns that call's result, so the class holds no state of its own.
 * Init and permission results go to InitManager, and account work goes to the login, bind, switch
 * and email managers. Payments go to PayManager; products, subscriptions, friends, HTTP helpers
 * and exit reporting go to ExtendManager; sharing and invites go to their managers, and event
 * logging goes to FacebookEventBridge. The host activity's lifecycle callbacks are passed on to
 * PluginManager.
 */
package com.ixlavik.mb.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.net.listener.OnStringResponseListener;
import com.ixlavik.mb.android.common.net.utils.RequestMethod;
import com.ixlavik.mb.android.logic.Invite.InviteManager;
import com.ixlavik.mb.android.logic.account.BindManager;
import com.ixlavik.mb.android.logic.account.EmailManager;
import com.ixlavik.mb.android.logic.account.LoginManager;
import com.ixlavik.mb.android.logic.account.SwitchManager;
import com.ixlavik.mb.android.logic.config.FbEventType;
import com.ixlavik.mb.android.logic.config.LoginType;
import com.ixlavik.mb.android.logic.entity.SubsList;
import com.ixlavik.mb.android.logic.extend.ExtendManager;
import com.ixlavik.mb.android.logic.init.InitManager;
import com.ixlavik.mb.android.logic.listener.BindCallBackListener;
import com.ixlavik.mb.android.logic.listener.InitCallBackListener;
import com.ixlavik.mb.android.logic.listener.InviteCallBackLister;
import com.ixlavik.mb.android.logic.listener.LoginCallBackListener;
import com.ixlavik.mb.android.logic.listener.PayCallBackListener;
import com.ixlavik.mb.android.logic.listener.ShareCallBackLister;
import com.ixlavik.mb.android.logic.listener.UpdateEmailCallBackListener;
import com.ixlavik.mb.android.logic.pay.PayManager;
import com.ixlavik.mb.android.logic.plugin.PluginManager;
import com.ixlavik.mb.android.logic.share.ShareManager;
import com.ixlavik.mb.android.logic.thirdparty.FacebookEventBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TalveTroSdk {

    /**
     * Returns nothing, so any outcome reaches the caller only through initCallBackListener.
     */
    public static void init(Activity activity, InitCallBackListener initCallBackListener) {
        InitManager.getInstance().init(activity, initCallBackListener);
    }

    /**
     * Login
     */
    public static void Login(Activity activity, LoginCallBackListener listener) {
        // No login type is chosen here, unlike switchAccount, which passes an explicit type and
        // params.
        LoginManager.getInstance().login(activity, listener);
    }

    /**
     * 退出账户
     */
    public static void logOut(Activity activity){
        LoginManager.getInstance().logout(activity);
    }

    /**
     * 绑定账户
     */
    public static void bind(Activity activity,LoginType loginType, Map<String, String> params,BindCallBackListener listener){
        // loginType and params pass through unchanged, so the keys params needs are whatever
        // BindManager reads.
        BindManager.getInstance().bind(activity,loginType,params,listener);
    }

    /**
     * 切换账号
     */
    public static void switchAccount(Activity activity,LoginType loginType, Map<String, String> params,LoginCallBackListener listener){
        // Switching reuses SwitchManager's login with an explicit type and params, and reports
        // through the same listener type as Login.
        SwitchManager.getInstance().login(activity,loginType,params,listener);
    }

    /**
     * 修改邮箱
     */
    public static void modifyEmail(Activity activity,String oldPassword,String password,UpdateEmailCallBackListener listener){
        // oldPassword and password are handed on in this order, with no checks here.
        EmailManager.getInstance().modifyEmail(activity,oldPassword,password,listener);
    }

    /**
     * 重设邮箱密码
     */
    public static void resetEmail(Activity activity,String email,String password,UpdateEmailCallBackListener listener){

        EmailManager.getInstance().resetEmail(activity,email,password,listener);
    }

    /**
     * 普通支付
     */
    public static void googlePay(Activity activity, String identifier, String bindPlayerId, String notifyUrl, PayCallBackListener payCallBackListener) {
        // Purchases go to buy and subscriptions to subscribe. identifier is passed through
        // unchanged in both.
        PayManager.getInstance().buy(activity,identifier,bindPlayerId,notifyUrl,payCallBackListener);
    }

    /**
     * 订阅支付
     */
    public static void googleSubs(Activity activity, String identifier, String bindPlayerId, String notifyUrl, PayCallBackListener payCallBackListener) {
        // Takes the same arguments as googlePay but goes to the subscription flow.
        PayManager.getInstance().subscribe(activity,identifier,bindPlayerId,notifyUrl,payCallBackListener);
    }

    /**
     * 获取渠道id
     */
    public static String getChannelId() {
        // Read through ExtendManager, whereas AdvertisingPlugin reads its channel id from
        // SdkConfig directly.
        return ExtendManager.getInstance().getChannelId();
    }

    /**
     * 商品价格获取
     */
    public static void getProductInfos(Activity activity, String productType, String productId, CallBackListerner<String> listerner) {
        // Single-id overload. Java picks between it and the list overload below by the third
        // argument's type, String or ArrayList.
        ExtendManager.getInstance().getProductInfo(activity, productType, productId, listerner);
    }
    /**
     * 商品串价格获取
     */
    public static void getProductInfos(Activity activity, String productType, ArrayList<String> productIds, CallBackListerner<ArrayList<String>> listerner) {
        // Results for the whole list come back together as one ArrayList through the listener.
        ExtendManager.getInstance().getProductInfoList(activity,productType,productIds,listerner);
    }

    /**
     * 获取订阅列表
     */
    public static void getSubsList(Activity activity, CallBackListerner<SubsList> listerner) {
        ExtendManager.getInstance().getSubsList(activity,listerner);
    }

    /**
     * Plain GET through ExtendManager; the response reaches the caller as a string via the
     * listener.
     */
    public static void get(Context context, String url, Map<String, String> params, OnStringResponseListener listener) {
        ExtendManager.getInstance().get(url,params,listener);
    }

    /**
     * Same as get but sent as a POST, with the same parameters and the same string listener.
     */
    public static void post(Context context, String url, Map<String, String> params, OnStringResponseListener listener) {
        ExtendManager.getInstance().post(url,params,listener);
    }

    /**
     * Returns the map buildRequestParams produces for this method, API name and params; nothing is
     * sent by this call.
     */
    public static Map<String, String> getHeaders(Context mContext,RequestMethod method,String apiName ,Map<String,String> params) {
        return ExtendManager.getInstance().buildRequestParams(mContext,method,apiName,params);
    }

    /**
     * FaceBook分享链接
     */
    public static void faceBookShareLink(Activity activity, String link, String quote, ShareCallBackLister listener) {
        // The link and the quote are both passed unchanged to ShareManager.shareLink.
        ShareManager.getInstance().shareLink(activity, link,quote,listener);
    }

    /**
     * FaceBook分享照片
     */
    public static void faceBookSharePhoto(Activity activity, Bitmap bitmap, ShareCallBackLister listener) {
        // The bitmap is handed to ShareManager as is, and the outcome comes back through the share
        // listener.
        ShareManager.getInstance().sharePhoto(activity, bitmap,listener);
    }

    /**
     * 好友邀请
     */
    public static void facebookAppInvite(Activity activity, String url, String previewImageUrl, InviteCallBackLister listener) {
        // The invite URL and the preview image URL go to InviteManager unchanged.
        InviteManager.getInstance().inviteFriends(activity, url,previewImageUrl,listener);
    }

    /**
     * 获取好友列表
     */
    public static void getFriendList(Activity activity, CallBackListerner<String> listerner) {
        // The friend list arrives as a single string through the listener.
        ExtendManager.getInstance().getFriendList(activity, listerner);
    }

    /**
     * 上传FB事件
     */
    public static void logFBEventType(Activity context, FbEventType eventType, String eventName, HashMap<String, String> params){
        // FacebookEventBridge is looked up with this activity on every call, then given the event
        // type, name and params.
        FacebookEventBridge.getInstance(context).logEvent(eventType, eventName, params);
    }

    /**
     * 游戏退出，上报玩家信息
     */
    public static void gameExit(Activity activity) {
        // Only reports account info through ExtendManager. Nothing is closed or released here.
        ExtendManager.getInstance().reportAccountInfo(activity);
    }

    /**
     * 安卓生命周期相关内容--------------------------------
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // PluginManager is looked up with the activity on each lifecycle call, and the same
        // activity is passed to the callback.
        PluginManager.getInstance(activity).onCreate(activity);
    }

    public static void onStart(Activity activity) {
        PluginManager.getInstance(activity).onStart(activity);
    }

    public static void onResume(Activity activity) {
        PluginManager.getInstance(activity).onResume(activity);
    }

    public static void onPause(Activity activity) {
        PluginManager.getInstance(activity).onPause(activity);
    }

    public static void onStop(Activity activity) {
        PluginManager.getInstance(activity).onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        PluginManager.getInstance(activity).onDestroy(activity);
    }

    /**
     * The request code, result code and intent are forwarded unchanged together with the activity.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PluginManager.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Takes no activity and, unlike the other lifecycle hooks, goes to InitManager rather than
     * PluginManager.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        InitManager.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    /**
     * 获取设备id
     */
    public static String getDeviceId() {
        // Returns the same cached value that AdvertisingPlugin sets as the tracker's device id.
        return SkynetCache.getInstance().getNudid();
    }
}
