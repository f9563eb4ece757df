/*
 * Connects callers that raise named events through EventPlugin to the TalveTroSdk account, payment
 * and sharing calls and to CalbeDexV2API analytics. Init registers one Runnable per event name.
 * Handlers read their arguments with GetParam on token 0 and answer synchronous queries on token
 * 1. Asynchronous SDK results are reported by filling a fresh token from NewCallToken and raising
 * a Dist_ event. OnCreate starts SDK initialization, loads the game config asset and then posts
 * the first checkpoint; the lifecycle methods forward to TalveTroSdk. Static fields hold the
 * config values, device id, app version and the ready flag that the init callback sets and several
 * handlers read, while checkpoints are POSTed to the configured URL on new threads.
 */
package com.ralrevia.ldsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralrevia.luaext.EventPlugin;
import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.RoundVo;
import com.ixlavik.mb.android.api.TalveTroSdk;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.logic.config.LoginType;
import com.ixlavik.mb.android.logic.entity.PayInfo;
import com.ixlavik.mb.android.logic.entity.PlayerInfo;
import com.ixlavik.mb.android.logic.listener.BindCallBackListener;
import com.ixlavik.mb.android.logic.listener.InitCallBackListener;
import com.ixlavik.mb.android.logic.listener.InviteCallBackLister;
import com.ixlavik.mb.android.logic.listener.LoginCallBackListener;
import com.ixlavik.mb.android.logic.listener.PayCallBackListener;
import com.ixlavik.mb.android.logic.listener.ShareCallBackLister;
import com.ixlavik.mb.android.logic.listener.UpdateEmailCallBackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Static bridge between named EventPlugin events and the TalveTroSdk and CalbeDexV2API calls. All
 * state is static, and mainActivity must be assigned before OnCreate, Init or any handler runs,
 * because every SDK call and the UI-thread posting go through it.
 */
@SuppressLint("NewApi")
public class LdPlugin {
    /**
     * Also the source of the package manager, the assets and the obb directory used by the
     * version, config and obb helpers, so those helpers fail in the same way if it is unset.
     */
    public static Activity mainActivity;
    /**
     * Reply strings for SDK_READY_TO_START, chosen by sdkReadyToStart; they are public and
     * mutable, so a caller comparing against them must see the same values.
     */
    public static String strSDKReady = "ready";
    public static String strSDKUnReady = "unready";
    /**
     * Set only by the init callbacks in OnInit. It gates the custom-event handler, the
     * CalbeDexV2API part of biCheckPoint, and the reply to SDK_READY_TO_START.
     */
    private static boolean sdkReadyToStart = false;
    /**
     * Counts SDK_READY_TO_START polls since the last retry. It is reset only when a retry fires,
     * so while the SDK is ready it just keeps growing.
     */
    private static int trigSDKReadyStartCount = 0;
    /**
     * Filled by readAssetsTxt in this order from the config asset. A missing key throws at that
     * key, so fields read before it keep their new values and all later ones stay empty.
     */
    private static String game_name = "";
    private static String game_id = "";
    private static String server_id = "";
    private static String game_version = "";
    /**
     * Target of every checkpoint POST. While it is empty, the URL constructor in the checkpoint
     * thread throws, the exception is printed, and no request is sent.
     */
    private static String biUrlString = "";
    /**
     * Read last in readAssetsTxt, so any earlier config failure leaves it empty for every
     * checkpoint.
     */
    private static String udid ="";
    /**
     * Holds the most recent checkpoint's values; the sending thread uses the captured parameters,
     * so these fields never affect what is posted.
     */
    private static String step="";
    private static String seq = "";
    /**
     * Written only by the init success callback. Checkpoints and GetDeviceId replies made before
     * that callback carry an empty id.
     */
    private static String deviceId = "";
    /**
     * versionCode as a decimal string, set by OnInit and sent as the appver form field of each
     * checkpoint.
     */
    private static String appver = "";
    /**
     * The order matters: readAssetsTxt must run before the first checkpoint so that the thread
     * sees the configured URL and udid. OnInit only starts initialization, so sdkReadyToStart may
     * still be false when init_app is sent, in which case its CalbeDexV2API event is skipped.
     */
    public static void OnCreate(){
        OnInit();
        readAssetsTxt();
        biCheckPoint("init_app","1");
    }

    /**
     * Each lifecycle hook forwards the same activity to the matching TalveTroSdk call and adds
     * nothing else.
     */
    public static void OnStart(){
        TalveTroSdk.onStart(mainActivity);
    }

    public static void OnStop(){
        TalveTroSdk.onStop(mainActivity);
    }

    public static void OnDestroy(){
        TalveTroSdk.onDestroy(mainActivity);
    }

    public static void OnResume(){
        TalveTroSdk.onResume(mainActivity);
    }

    public static void OnPause(){
        TalveTroSdk.onPause(mainActivity);
    }

    /**
     * A restart is reported to the SDK through onStart, the same call OnStart makes.
     */
    public static void OnRestart(){
        TalveTroSdk.onStart(mainActivity);
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data){
        TalveTroSdk.onActivityResult(mainActivity, requestCode, resultCode, data);
    }

    /**
     * Forwards the permission result to the SDK, then records a permissions_result checkpoint with
     * seq 2 on a background thread.
     */
    public static void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        TalveTroSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        biCheckPoint("permissions_result","2");
    }

    /**
     * Returns a wrapper whose run only posts raw to the UI thread and returns at once, so raw runs
     * later and not within the EventPlugin dispatch. In this file only SDK_Login is registered
     * through it.
     */
    public static Runnable RunOnUIThread(final Runnable raw) {
        return new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(raw);
            }
        };
    }

    /**
     * Must run after mainActivity is set and before any of these event names is raised, since each
     * handler exists only once its RegHandler call here has run.
     */
    public static void Init(){
        System.out.println("LdPlugin Init....");
        // Answers synchronously on token 1 with a single boolean that is always true.
        EventPlugin.RegHandler("SDK_HasAccountSystem", new Runnable() {
            @Override
            public void run() {
                System.out.println("LdPlugin SDK_HasAccountSystem");
                EventPlugin.SetParamCount(1,1);
                EventPlugin.SetValBool(true);
                EventPlugin.SetParam(1,0);
            }
        });
        EventPlugin.RegHandler("SDK_READY_TO_START", new Runnable() {
            @Override
            public void run() {
                // A one-slot string reply on token 1: strSDKReady when init has succeeded,
                // otherwise strSDKUnReady.
                EventPlugin.SetParamCount(1,1);
                EventPlugin.SetValStr(sdkReadyToStart ? strSDKReady : strSDKUnReady);
                EventPlugin.SetParam(1,0);
                trigSDKReadyStartCount += 1;
                // Polling doubles as a retry timer. For example, with init failed, the 151st
                // unready poll re-runs OnInit and resets the counter to 0, so the next retry needs
                // another 151 polls. Polls made while ready never trigger a retry.
                if (!sdkReadyToStart && trigSDKReadyStartCount > 150){
                    System.out.println("LdPlugin LdSDK retry init");
                    OnInit();
                    trigSDKReadyStartCount = 0;
                }
            }
        });
        // The handler body runs on the UI thread because of RunOnUIThread. Dist_LdSDK_Close is
        // raised with an empty token before Login is called.
        EventPlugin.RegHandler("SDK_Login",RunOnUIThread(new Runnable(){
            @Override
            public void run(){
                System.out.println("SDK_Login Init....");
                EventPlugin.TrigEvent("Dist_LdSDK_Close", EventPlugin.NewCallToken());

                /* log bi StartTime:(ms) */
                final long startTime = System.currentTimeMillis();

                // startTime is captured before Login, so the latency measured in either callback
                // includes all of the user's time in the SDK login UI.
                TalveTroSdk.Login(mainActivity, new LoginCallBackListener() {

                    @Override
                    public void onSuccess(PlayerInfo playerInfo) {
                        System.out.println("SDK_Login onSuccess....");
                        // Bound account types joined with '#', for example two types become "A#B";
                        // no types give an empty string.
                        String bind=changeType(playerInfo.getBindAccountTypes());
                        String openid = playerInfo.getOpenid();
                        String sessionid = playerInfo.getSessionid();
                        String code = "";
                        String loginType = "";
                        String appId = "";
                        String channel = TalveTroSdk.getChannelId();
                        String gameId = game_id;
                        /* log bi EndTime:(ms) */
                        long endTime = System.currentTimeMillis();
                        // The elapsed time picks a latency bucket; for example, 3500 ms sends the
                        // sdk_login_in_2_5 checkpoint with seq 405.
                        biSdkApiResponse("login",endTime - startTime);

                        // The Dist_LoginSuccess_Ld token carries eight string slots in fixed
                        // order: code, loginType, openid, sessionid, appId, channel, gameId, bind.
                        // code, loginType and appId are always empty, and gameId is empty if the
                        // config asset failed to load. Each value is staged with SetValStr and
                        // then placed at its index with SetParam.
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 8);
                        EventPlugin.SetValStr(code);
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.SetValStr(loginType);
                        EventPlugin.SetParam(token, 1);
                        EventPlugin.SetValStr(openid);
                        EventPlugin.SetParam(token, 2);
                        EventPlugin.SetValStr(sessionid);
                        EventPlugin.SetParam(token, 3);
                        EventPlugin.SetValStr(appId);
                        EventPlugin.SetParam(token, 4);
                        EventPlugin.SetValStr(channel);
                        EventPlugin.SetParam(token, 5);
                        EventPlugin.SetValStr(gameId);
                        EventPlugin.SetParam(token, 6);
                        EventPlugin.SetValStr(bind);
                        EventPlugin.SetParam(token, 7);
                        EventPlugin.TrigEvent("Dist_LoginSuccess_Ld", token);
                    }

                    // Failure also records login latency, then raises Dist_LoginFailed_Ld on a
                    // token with no slots, so the error code is not passed to the caller.
                    @Override
                    public void onFailure(ErrCode errCode) {
                        /* log bi EndTime:(ms) */
                        long endTime = System.currentTimeMillis();
                        biSdkApiResponse("login",endTime - startTime);

                        Log.e("LdPlugin ", "onFailure");
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_LoginFailed_Ld", token);
                    }
                });
            }
        }));
        EventPlugin.RegHandler("SDK_BIND_FB", new Runnable() {
            @Override
            public void run() {
                // Argument 0 is the caller's current openid and is used only in the log line; the
                // bind call does not receive it.
                EventPlugin.GetParam(0, 0);
                final String currentOpenid = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                System.out.println("SDK_BIND_FB step 1 currentOpenid = "+ currentOpenid);
                // Passes the FACEBOOK login type with no extra map; the result arrives in one of
                // the two callbacks below.
                TalveTroSdk.bind(mainActivity, LoginType.FACEBOOK,null, new BindCallBackListener() {
                    @Override
                    public void onSuccess(PlayerInfo playerInfo) {
                        String bind = changeType(playerInfo.getBindAccountTypes());
                        String openid = playerInfo.getOpenid();
                        System.out.println("SDK_BIND_FB step 2 openid = "+ openid+" bind = "+bind);
                        int token = EventPlugin.NewCallToken();
                        // Reply layout: openid in slot 0, joined bind types in slot 1.
                        EventPlugin.SetParamCount(token, 2);
                        EventPlugin.SetValStr(openid);
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.SetValStr(bind);
                        EventPlugin.SetParam(token, 1);
                        EventPlugin.TrigEvent("Dist_FB_Bind_Success", token);
                    }

                    @Override
                    public void onFailure(ErrCode errCode) {
                        // The error is passed on as its toString text, both in the log and in the
                        // single reply slot.
                        System.out.println("SDK_BIND_FB step 3 errCode = "+ errCode.toString());
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr(errCode.toString());
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_FB_Bind_Failed", token);
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_SWITCH_FB", new Runnable() {
            @Override
            public void run() {
                // Switches the signed-in account via the FACEBOOK login type. On success, only the
                // new openid is returned; the bind string is computed only for the log.
                TalveTroSdk.switchAccount(mainActivity, LoginType.FACEBOOK,null, new LoginCallBackListener() {
                    @Override
                    public void onSuccess(PlayerInfo playerInfo) {
                        String bind = changeType(playerInfo.getBindAccountTypes());
                        String openid = playerInfo.getOpenid();
                        System.out.println("SDK_SWITCH_FB step 2 openid = "+ openid+" bind = "+bind);
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr(openid);
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_FB_Switch_Success", token);
                    }
                    @Override
                    public void onFailure(ErrCode errCode) {
                        System.out.println("SDK_SWITCH_FB step 3 errCode = "+ errCode.toString());
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr(errCode.toString());
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_FB_Switch_Failed", token);
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_BIND_MAIL", new Runnable() {
            @Override
            public void run() {
                // Three string arguments: email, password and the notify URL, read in that order
                // from token 0.
                EventPlugin.GetParam(0, 0);
                final String email = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                final String password = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,2);
                final String notifyUrl = EventPlugin.GetValStr();
                System.out.println("SDK_BIND_MAIL step 1 email = "+ email+" notifyUrl = "+notifyUrl);
                // The SDK receives the email credentials as a map with the keys email, password
                // and notify_url.
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put("email",email);
                hash.put("password",password);
                hash.put("notify_url",notifyUrl);
                TalveTroSdk.bind(mainActivity, LoginType.EMAIL,hash, new BindCallBackListener() {
                    @Override
                    public void onSuccess(PlayerInfo playerInfo) {
                        System.out.println("SDK_BIND_MAIL step 2");
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        // The success reply echoes the email the caller passed in, captured as a
                        // final local, not a value taken from PlayerInfo.
                        EventPlugin.SetValStr(email);
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_Mail_Bind_Success", token);
                    }
                    @Override
                    public void onFailure(ErrCode errCode) {
                        System.out.println("SDK_BIND_MAIL step 3 onFailure errCode = "+ errCode.toString());
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr(errCode.toString());
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_Mail_Bind_Failed", token);
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_LOGIN_MAIL", new Runnable() {
            @Override
            public void run() {
                // Two string arguments, email then password. Only the email is logged.
                EventPlugin.GetParam(0, 0);
                final String email = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                final String password = EventPlugin.GetValStr();
                System.out.println("SDK_LOGIN_MAIL step 1 email = "+ email);
                HashMap<String,String> hashMap = new HashMap<String, String>();
                // The email login uses different map keys from the email bind: login_name and
                // login_password.
                hashMap.put("login_name",email);
                hashMap.put("login_password",password);
                // Signing in by email goes through switchAccount, so it replaces the current
                // account, like the FACEBOOK and GOOGLE switch handlers.
                TalveTroSdk.switchAccount(mainActivity, LoginType.EMAIL, hashMap,new LoginCallBackListener() {
                    @Override
                    public void onSuccess(PlayerInfo playerInfo) {
                        String openid = playerInfo.getOpenid();
                        System.out.println("SDK_LOGIN_MAIL step 2 openid = "+ openid);
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr(openid);
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_Mail_Switch_Success", token);
                    }
                    @Override
                    public void onFailure(ErrCode errCode) {
                        System.out.println("SDK_LOGIN_MAIL step 3 step 1 errCode = "+ errCode.toString());
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr(errCode.toString());
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_Mail_Switch_Failed", token);
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_BIND_GOOGLE", new Runnable() {
            @Override
            public void run() {
                TalveTroSdk.bind(mainActivity, LoginType.GOOGLE,null, new BindCallBackListener() {
                    @Override
                    public void onSuccess(PlayerInfo playerInfo) {
                        String bind = changeType(playerInfo.getBindAccountTypes());
                        String openid = playerInfo.getOpenid();
                        System.out.println("SDK_BIND_GOOGLE step 2 openid = "+ openid+" bind = "+bind);
                        int token = EventPlugin.NewCallToken();
                        // This reply reverses the FACEBOOK bind layout: joined bind types go in
                        // slot 0 and openid in slot 1, so the receiver must read it accordingly.
                        EventPlugin.SetParamCount(token, 2);
                        EventPlugin.SetValStr(openid);
                        EventPlugin.SetParam(token, 1);
                        EventPlugin.SetValStr(bind);
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_Google_Bind_Success", token);
                    }
                    @Override
                    public void onFailure(ErrCode errCode) {
                        System.out.println("SDK_BIND_GOOGLE step 3 step 1 errCode = "+ errCode.toString());
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr(errCode.toString());
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_Google_Bind_Failed", token);
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_SWITCH_GOOGLE", new Runnable() {
            @Override
            public void run() {
                // Switches account via the GOOGLE login type with no extra map. Success returns
                // just the openid in a single slot.
                TalveTroSdk.switchAccount(mainActivity, LoginType.GOOGLE,null, new LoginCallBackListener() {
                    @Override
                    public void onSuccess(PlayerInfo playerInfo) {
                        String openid = playerInfo.getOpenid();
                        System.out.println("SDK_SWITCH_GOOGLE step 2 openid = "+ openid);
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr(openid);
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_Google_Switch_Success", token);
                    }
                    @Override
                    public void onFailure(ErrCode errCode) {
                        System.out.println("SDK_SWITCH_GOOGLE step 3 errCode = "+ errCode.toString());
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr(errCode.toString());
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_Google_Switch_Failed", token);
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_Pay", new Runnable() {
            @Override
            public void run() {
                System.out.println("SDK_Pay step 1");
                // Five string arguments in order: item name, product id, price, order id and
                // callback URL.
                EventPlugin.GetParam(0, 0);
                final String itemName = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                final String productId = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,2);
                final String price = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,3);
                final String orderId = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,4);
                final String callbackURL = EventPlugin.GetValStr();
                System.out.println("SDK_Pay step 2 itemName = "+ itemName+" productId = "+productId +" price = "+price +" orderId = "+orderId +" callbackURL = "+callbackURL);

                /* log bi StartTime:(ms) */
                final long startTime = System.currentTimeMillis();

                // Only the product id, order id and callback URL go to googlePay. startTime is
                // taken just before this call so that both callbacks can report payment latency.
                TalveTroSdk.googlePay(mainActivity, productId, orderId,callbackURL, new PayCallBackListener() {
                    @Override
                    public void onSuccess(PayInfo info) {

                        /* log bi EndTime:(ms) */
                        long endTime = System.currentTimeMillis();
                        // The same buckets as login, with pay seq values 400 to 403; for example,
                        // 12000 ms sends sdk_pay_over_10 with seq 403.
                        biSdkApiResponse("pay",endTime - startTime);

                        int token = EventPlugin.NewCallToken();
                        // Dist_PaySuccess carries the product id captured from the request in slot
                        // 0 and an empty string in slot 1; nothing from PayInfo is forwarded.
                        EventPlugin.SetParamCount(token,2);
                        EventPlugin.SetValStr(productId);
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.SetValStr("");
                        EventPlugin.SetParam(token, 1);
                        EventPlugin.TrigEvent("Dist_PaySuccess", token);
                        System.out.println("SDK_Pay step 3 onSuccess productId = "+ productId);
                    }

                    @Override
                    public void onFailure(ErrCode errCode) {

                        /* log bi EndTime:(ms) */
                        long endTime = System.currentTimeMillis();
                        biSdkApiResponse("pay",endTime - startTime);

                        // Dist_PayFail carries the error's toString text as its only slot.
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token,1);
                        EventPlugin.SetValStr(errCode.toString());
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_PayFail", token);
                        System.out.println("SDK_Pay step 4 onFailure productId = "+ productId+" code = "+errCode.toString());
                    }

                });
            }
        });
        EventPlugin.RegHandler("SDK_FB_ShareLink", new Runnable() {
            @Override
            public void run() {
                // Arguments are the link URL and the quote text. Each of the three share outcomes
                // raises its own Dist_FBShareLink event with no slots.
                EventPlugin.GetParam(0,0);
                String url = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                String quote = EventPlugin.GetValStr();
                TalveTroSdk.faceBookShareLink(mainActivity, url, quote, new ShareCallBackLister() {
                    @Override
                    public void onSuccess() {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_FBShareLink_OnComplete", token);
                    }

                    @Override
                    public void onFailure(ErrCode errCode) {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_FBShareLink_OnFail", token);
                    }

                    @Override
                    public void onCancel() {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_FBShareLink_OnCancel", token);
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_FB_ShareImage", new Runnable() {
            @Override
            public void run() {
                EventPlugin.GetParam(0,0);
                String imagePath = EventPlugin.GetValStr();
                // decodeFile returns null when the path cannot be read or decoded, and that value
                // is passed to the SDK unchanged.
                Bitmap image = BitmapFactory.decodeFile(imagePath);
                TalveTroSdk.faceBookSharePhoto(mainActivity,image,new ShareCallBackLister(){
                    @Override
                    public void onSuccess() {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_FBShareImage_OnComplete", token);
                    }

                    @Override
                    public void onFailure(ErrCode errCode) {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_FBShareImage_OnFail", token);
                    }

                    @Override
                    public void onCancel() {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_FBShareImage_OnCancel", token);
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_FB_AppInvite", new Runnable() {
            @Override
            public void run() {
                // Arguments are the app link URL and the preview image URL. Success, failure and
                // cancel each map to a Dist_FBAppInvite event with no slots.
                EventPlugin.GetParam(0, 0);
                String appLinkURL = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                String previewImageURL = EventPlugin.GetValStr();
                TalveTroSdk.facebookAppInvite(mainActivity, appLinkURL, previewImageURL,new InviteCallBackLister() {
                    @Override
                    public void onSuccess() {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_FBAppInvite_OnComplete", token);
                    }

                    @Override
                    public void onFailure(ErrCode errCode) {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_FBAppInvite_OnFail", token);
                    }

                    @Override
                    public void onCancel() {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_FBAppInvite_OnCancel", token);
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_Exit", new Runnable() {
            @Override
            public void run() {
                // Logs out and raises Dist_Exit at once; logOut takes no callback here, so the
                // event does not wait for any SDK result.
                TalveTroSdk.logOut(mainActivity);
                EventPlugin.TrigEvent("Dist_Exit", EventPlugin.NewCallToken());
            }
        });
        EventPlugin.RegHandler("SDK_GetProductionInfos", new Runnable() {
            @Override
            public void run() {
                EventPlugin.GetParam(0, 0);
                // Argument 0 is a '#'-separated id list; for example "p1#p2" becomes ["p1","p2"],
                // and an empty string becomes one empty id.
                String[] strs = EventPlugin.GetValStr().split("#");
                List<String> list = Arrays.asList(strs);
                // Arrays.asList returns a fixed-size view, so the ids are copied into an
                // ArrayList, the list type getProductInfos takes.
                ArrayList<String> productionIds = new ArrayList<String>(list);

                EventPlugin.GetParam(0, 1);
                final String productType = EventPlugin.GetValStr();
                // Argument 1 is the product type, passed to the SDK as given. Both outcomes answer
                // with the same Dist_Production_Infos event.
                TalveTroSdk.getProductInfos(mainActivity, productType, productionIds, new CallBackListerner<ArrayList<String>>() {
                    @Override
                    public void onFailure(ErrCode errCode) {
                        // Failure replies with an empty string, the same thing an empty success
                        // list produces, so the receiver cannot tell them apart.
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr("");
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_Production_Infos", token);
                    }

                    @Override
                    public void onSuccess(ArrayList<String> arr) {
                        // Joins the returned strings with '#', with no trailing separator; for
                        // example ["a","b","c"] gives "a#b#c".
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < arr.size(); i++) {
                            String str = arr.get(i);
                            if (i < arr.size() - 1) {
                                sb.append(str).append("#");
                            }else {
                                sb.append(str);
                            }
                        }
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.SetParamCount(token, 1);
                        EventPlugin.SetValStr(sb.toString());
                        EventPlugin.SetParam(token, 0);
                        EventPlugin.TrigEvent("Dist_Production_Infos", token);
                    }
                });
            }
        });
        EventPlugin.RegHandler("SDK_RESET_MAIL", new Runnable() {
            @Override
            public void run() {
                EventPlugin.GetParam(0, 0);
                String email = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                String newPass = EventPlugin.GetValStr();
                // Arguments are the email and the new password. The outcome is reported as
                // Dist_Reset_Mail_Success or Dist_Reset_Mail_Fail, with no slots.
                TalveTroSdk.resetEmail(mainActivity,email,newPass, new UpdateEmailCallBackListener() {
                    @Override
                    public void onSuccess() {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_Reset_Mail_Success", token);
                    }

                    @Override
                    public void onFailure(ErrCode errCode) {
                        int token = EventPlugin.NewCallToken();
                        EventPlugin.TrigEvent("Dist_Reset_Mail_Fail", token);
                    }
                });

            }
        });
        EventPlugin.RegHandler("SDK_Money_Flow", new Runnable() {
            @Override
            public void run() {
                // Six string arguments, each parsed as an int: after-money, amount, reason,
                // add-or-reduce flag, money type and level. A non-numeric or empty argument makes
                // parseInt throw NumberFormatException before anything is sent, and this handler
                // does not catch it.
                EventPlugin.GetParam(0, 0);
                String AfterMoney = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                String iMoney = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,2);
                String Reason = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,3);
                String AddOrReduce = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,4);
                String iMoneyType = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,5);
                String Level = EventPlugin.GetValStr();
                MoneyVo vo = new MoneyVo();
                vo.setAfterMoney(Integer.parseInt(AfterMoney));
                vo.setiMoney(Integer.parseInt(iMoney));
                vo.setReason(Integer.parseInt(Reason));
                vo.setAddOrReduce(Integer.parseInt(AddOrReduce));
                vo.setiMoneyType(Integer.parseInt(iMoneyType));
                vo.setLevel(Integer.parseInt(Level));
                // ExtStr1 is always sent empty for money flow.
                vo.setExtStr1("");
                CalbeDexV2API.MoneyFlow(vo);
            }
        });
        EventPlugin.RegHandler("SDK_Item_Flow", new Runnable() {
            @Override
            public void run() {
                // Six int arguments in order: goods type, goods id, after-count, count, reason and
                // add-or-reduce. As with money flow, any non-numeric argument throws before
                // ItemFlow is reached.
                EventPlugin.GetParam(0, 0);
                String iGoodsType = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                String iGoodsId = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,2);
                String AfterCount = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,3);
                String Count = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,4);
                String Reason = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,5);
                String AddOrReduce = EventPlugin.GetValStr();
                ItemVo vo = new ItemVo();
                vo.setiGoodsType(Integer.parseInt(iGoodsType));
                vo.setiGoodsId(Integer.parseInt(iGoodsId));
                vo.setAfterCount(Integer.parseInt(AfterCount));
                vo.setCount(Integer.parseInt(Count));
                vo.setReason(Integer.parseInt(Reason));
                vo.setAddOrReduce(Integer.parseInt(AddOrReduce));
                CalbeDexV2API.ItemFlow(vo);
            }
        });
        EventPlugin.RegHandler("SDK_Item_Money_Flow", new Runnable() {
            @Override
            public void run() {
                // Six int arguments: goods type, goods id, count, amount, level and money type.
                // The order differs from the setter order of the other flows, so callers must
                // follow this one.
                EventPlugin.GetParam(0, 0);
                String iGoodsType = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                String iGoodsId = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,2);
                String Count = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,3);
                String iMoney = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,4);
                String Level = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,5);
                String iMoneyType = EventPlugin.GetValStr();
                ItemMoneyVo vo = new ItemMoneyVo();
                vo.setiGoodsType(Integer.parseInt(iGoodsType));
                vo.setiGoodsId(Integer.parseInt(iGoodsId));
                vo.setCount(Integer.parseInt(Count));
                vo.setiMoney(Integer.parseInt(iMoney));
                vo.setLevel(Integer.parseInt(Level));
                vo.setiMoneyType(Integer.parseInt(iMoneyType));
                CalbeDexV2API.ItemMoneyFlow(vo);
            }
        });
        EventPlugin.RegHandler("SDK_Custom_Event_Flow", new Runnable() {
            @Override
            public void run() {
                // While the SDK is not ready, the arguments are not even read and the event is
                // dropped silently, with no reply.
                if(sdkReadyToStart) {
                    EventPlugin.GetParam(0, 0);
                    String EventId = EventPlugin.GetValStr();
                    EventPlugin.GetParam(0, 1);
                    String EventParam = EventPlugin.GetValStr();
                    EventPlugin.GetParam(0, 2);
                    String EventParamValue = EventPlugin.GetValStr();
                    EventPlugin.GetParam(0, 3);
                    String extStr1 = EventPlugin.GetValStr();
                    System.out.println("java SDK_Custom_Event_Flow step 1 EventId = " + EventId + " EventParam = " + EventParam + " EventParamValue = " + EventParamValue + " extStr1 = " + extStr1);
                    CustomEventVo vo = new CustomEventVo();
                    vo.setEventId(EventId);
                    vo.setEventParam(EventParam);
                    vo.setEventParamValue(EventParamValue);
                    vo.setExtStr1(extStr1);
                    CalbeDexV2API.CustomEventFlow(vo);
                }
            }
        });
        EventPlugin.RegHandler("SDK_Round_Flow", new Runnable() {
            @Override
            public void run() {
                // Seven int arguments (battle id, type, score, time, result, rank, gold) followed
                // by a free-text extStr1. Any of the first seven that is not numeric throws before
                // RoundFlow is reached.
                EventPlugin.GetParam(0, 0);
                String battleID = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,1);
                String battleType = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,2);
                String roundScore = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,3);
                String roundTime = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,4);
                String result = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,5);
                String rank = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,6);
                String gold = EventPlugin.GetValStr();
                EventPlugin.GetParam(0,7);
                String extStr1 = EventPlugin.GetValStr();
                RoundVo vo = new RoundVo();
                vo.setBattleID(Integer.parseInt(battleID));
                vo.setBattleType(Integer.parseInt(battleType));
                vo.setRoundScore(Integer.parseInt(roundScore));
                vo.setRoundTime(Integer.parseInt(roundTime));
                vo.setResult(Integer.parseInt(result));
                vo.setRank(Integer.parseInt(rank));
                vo.setGold(Integer.parseInt(gold));
                vo.setExtStr1(extStr1);
                CalbeDexV2API.RoundFlow(vo);
            }
        });
        EventPlugin.RegHandler("GET_MAIN_OBB_PATH", new Runnable() {
            @Override
            public void run() {
                try {
                    String path = null;
                    // IS_OBB is read from the application's manifest meta-data; a missing entry
                    // reads "null". If the meta-data bundle is missing, the resulting exception is
                    // caught by the generic handler, and no reply is written.
                    ApplicationInfo applicationInfo = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA);
                    String isobb = String.valueOf(applicationInfo.metaData.get("IS_OBB"));
                    System.out.println("GET_MAIN_OBB_PATH step 1");
                    // Only the exact string "true" selects the obb path; any other value,
                    // including a missing entry, leaves path null, and null is what the caller
                    // receives.
                    if ("true".equals(isobb)){
                        path=getObbPath();
                        System.out.println("GET_MAIN_OBB_PATH step 2 path = "+path);
                    }
                    // A one-slot reply on token 1 holding the path, or null.
                    EventPlugin.SetParamCount(1, 1);
                    EventPlugin.SetValStr(path);
                    EventPlugin.SetParam(1, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        EventPlugin.RegHandler("CHECK_MAIN_OBB", new Runnable() {
            @Override
            public void run() {
                try {
                    // Computes the expected obb path and replies true only if that file exists and
                    // its MD5 equals the OBB_CHECK_MD5 meta-data value.
                    String path = getObbPath();
                    System.out.println("CHECK_MAIN_OBB step 1 path = "+path);
                    boolean ret=false;
                    File file= new File(path);
                    if (file.exists()) {
                        ApplicationInfo applicationInfo = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA);
                        String md5 = applicationInfo.metaData.get("OBB_CHECK_MD5").toString();
                        // The meta-data lookup happens only when the file exists, so a missing
                        // file goes straight to the false branch.
                        String fileMd5 = getMd5ByFile(file);
                        System.out.println("CHECK_MAIN_OBB step 2 md5 = "+md5+" fileMd5 = "+fileMd5);
                        // The comparison is exact and case-sensitive against the lowercase hex
                        // from getMd5ByFile, so the manifest value must be written in that form.
                        if (fileMd5.equals(md5)) {
                            ret = true;
                        }
                    }
                    if(!ret){
                        // A missing file and a digest mismatch are reported the same way, as an
                        // obb_check_err checkpoint with seq 550, before the false reply.
                        LdPlugin.biCheckPoint("obb_check_err","550");
                    }
                    EventPlugin.SetParamCount(1, 1);
                    EventPlugin.SetValBool(ret);
                    EventPlugin.SetParam(1, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
        EventPlugin.RegHandler("GetDeviceId", new Runnable() {
            @Override
            public void run() {
                // Replies on token 1 with the id stored by the init success callback, or an empty
                // string before init has succeeded.
                EventPlugin.SetParamCount(1, 1);
                EventPlugin.SetValStr(deviceId);
                EventPlugin.SetParam(1, 0);
            }
        });
    }

    /**
     * Called from OnCreate and again by the SDK_READY_TO_START retry. Each call starts a new
     * asynchronous init and re-reads the version code.
     */
    private static void OnInit(){
        // The result arrives later in a callback, which sets or clears sdkReadyToStart; a failure
        // after an earlier success would clear the flag again.
        TalveTroSdk.init(mainActivity, new InitCallBackListener() {
            @Override
            public void onSuccess() {
                deviceId = TalveTroSdk.getDeviceId();
                sdkReadyToStart = true;
                Log.e("LdSDK init","SDK初始化成功");
            }
            @Override
            public void onFailure(ErrCode errCode) {
                sdkReadyToStart = false;
                Log.e("LdSDK init","SDK初始化失败:"+errCode);
            }
        });
        try {
            // Flag 0 requests no extra package data; only versionCode is used, and it becomes the
            // appver checkpoint field.
            PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            appver = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the game_config.txt asset under the ixlavik folder as one JSON object. A missing
     * asset, malformed JSON or missing key is caught and logged, and fields not yet reached keep
     * their previous values.
     */
    private static void readAssetsTxt( ){
        try {
            InputStream is = mainActivity.getAssets().open("ixlavik/game_config.txt");
            // The buffer is sized by available() and filled with a single read; the whole file is
            // then decoded as UTF-8.
            int size = is.available();
            byte[] bytes = new byte[size];
            is.read(bytes);
            is.close();
            String StrBuff = new String(bytes, "utf-8");
            JSONObject js = new JSONObject(StrBuff);
            game_name = js.getString("game_name");
            game_id = js.getString("game_id");
            server_id = js.getString("server_id");
            game_version = js.getString("game_version");
            biUrlString = js.getString("bi_url");
            // udid comes from EventPlugin, not from the config, but it is set only if all five
            // config keys were read.
            udid = EventPlugin.GetUDID();
        }catch (Exception e){
            Log.e("readAssetsTxt",e.getLocalizedMessage());
        }
    }

    /**
     * Joins the array with '#' separators and no trailing one: ["X"] gives "X", an empty array
     * gives "", and a null array throws NullPointerException at list.length.
     */
    private static String changeType(String[] list) {
        StringBuilder sb = new StringBuilder();
        if (list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                String str = list[i];
                if (i < list.length - 1) {
                    sb.append(str).append("#");
                } else {
                    sb.append(str);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Stores the step name and seq in static fields and sends the report on a new thread (network
     * calls are not allowed on the UI thread). The runnable sends the values of this call.
     */
    private static void biCheckPoint(final String step, final String seq){
        // These field writes do not affect the request; the thread below uses the final parameters
        // captured from this call.
        LdPlugin.step = step;
        LdPlugin.seq = seq;
        Runnable r  =  new Runnable(){
            public  void  run() {
                // This code runs on a new thread for each checkpoint, so two checkpoints posted
                // close together can arrive in either order.
                System.out.println("java biCheckPoint step 1 step = "+step+" seq = "+seq+" biUrlString = "+biUrlString+" udid = "+udid);
                HttpURLConnection conn = null;
                try{
                    // biUrlString is read when the thread runs, so checkpoints posted after
                    // readAssetsTxt use the configured URL.
                    URL httpurl=new URL(biUrlString);
                    conn = (HttpURLConnection) httpurl
                            .openConnection();
                    conn.setRequestMethod("POST");
                    // Only the connect phase is limited to 3000 ms; any failure is printed and the
                    // request is abandoned without a retry.
                    conn.setConnectTimeout(3000);
                    conn.setUseCaches(false);
                    //post 提交
                    StringBuffer params=new StringBuffer();
                    // A form-encoded body; for example, the OnCreate call produces
                    // udid=U&plat=android&step=init_app&deviceId=D&seq=1&appver=V, with each value
                    // URL-encoded as UTF-8.
                    params.append("udid").append("=").append(URLEncoder.encode(udid, "utf-8")).append("&")
                            .append("plat").append("=").append("android").append("&")
                            .append("step").append("=").append(URLEncoder.encode(step, "utf-8")).append("&")
                            .append("deviceId").append("=").append(URLEncoder.encode(deviceId, "utf-8")).append("&")
                            .append("seq").append("=").append(URLEncoder.encode(seq, "utf-8")).append("&")
                            .append("appver").append("=").append(URLEncoder.encode(appver,"utf-8"));

                    // The encoded body is pure ASCII, so the default charset of getBytes does not
                    // change the bytes.
                    byte[] bytes=params.toString().getBytes();
                    conn.setDoOutput(true);
                    OutputStream outStream = conn.getOutputStream();
                    outStream.write(bytes);
                    outStream.flush();
                    outStream.close();
                    // Reading the response code makes the request complete; the code is only
                    // logged, and the response body is never read.
                    int responseCode = conn.getResponseCode();
                    System.out.println("java biCheckPoint step 1  请求code = "+responseCode);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                finally {
                    // The connection is released whether the request succeeded or threw.
                    if(conn!=null){
                        conn.disconnect();
                    }
                }

                // After the HTTP attempt, the same step name is also sent as a CalbeDexV2API
                // custom event, but only if the SDK is ready at that moment; seq is not included.
                if(sdkReadyToStart) {
                    CustomEventVo vo = new CustomEventVo();
                    vo.setEventId(step);
                    CalbeDexV2API.CustomEventFlow(vo);
                }
            };
        };
        new Thread(r).start();
    }

    /**
     * Returns the file's MD5 as a hex string, "" if the path is not a regular file, and "" if
     * reading or hashing throws.
     */
    private static String getMd5ByFile(File file) throws FileNotFoundException {
        String value = null;
        System.out.print("getMd5ByFile step 1");
        if (!file.isFile()) {
            value = "";
        } else {
            byte[] buffer = new byte[1024];
            int len;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                // Hashes the file in chunks of up to 1024 bytes, so the whole file is never held
                // in memory.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }

                in.close();
                // Signum 1 makes the 16-byte digest a non-negative number, and toString(16) writes
                // it in lowercase hex without leading zeros, so a digest whose first byte is 0x00
                // yields fewer than 32 characters.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                value = bigInt.toString(16);
            }catch (Exception e) {
                e.printStackTrace();
                return "";
            }

        }
        return value;
    }

    /**
     * 当游戏里需要使用Obb时，需要先得到当前app的obb路径
     * /storage/sdcard/Android/obb/com.android.vending.expansion.zipfile.demo/main.1.com.android.vending.expansion.zipfile.demo.obb
     */
    private static String getObbPath(){
        // Builds the main expansion file path from the obb directory, versionCode and package
        // name; it returns null if the package info lookup throws.
        String path=null;
        try {
            PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            int version = packageInfo.versionCode;
            String obb_package = mainActivity.getPackageName();
            String obbPath = mainActivity.getObbDir().getAbsolutePath();
            // For example, obb directory /d/obb/p, version 7 and package p give
            // /d/obb/p/main.7.p.obb.
            path = String.format("%s/main.%d.%s.obb", obbPath, version, obb_package);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Maps a measured latency in milliseconds to one of four checkpoints for "login" (seq 404 to
     * 407) or "pay" (seq 400 to 403); any other step sends nothing.
     */
    public static void biSdkApiResponse(String step, long diff){
        if ("login".equals(step)){
            // Upper bounds are inclusive: exactly 2000 ms falls in the first bucket, 2001 to 5000
            // in the second, 5001 to 10000 in the third, and anything above 10000, such as 10001,
            // in the last. A negative difference also lands in the first bucket.
            if ( diff <= 2000){
                LdPlugin.biCheckPoint("sdk_login_in_2","404");
            }else if (2000 < diff && diff <=5000){
                LdPlugin.biCheckPoint("sdk_login_in_2_5","405");
            }else if (5000 < diff && diff <=10000){
                LdPlugin.biCheckPoint("sdk_login_in_5_10","406");
            }else {
                LdPlugin.biCheckPoint("sdk_login_over_10","407");
            }
        }else if ("pay".equals(step)){
            // Pay uses the same boundaries as login, with its own step names and seq values; for
            // example, 5000 ms sends sdk_pay_in_2_5 with seq 401.
            if ( diff <= 2000){
                LdPlugin.biCheckPoint("sdk_pay_in_2","400");
            }else if (2000 < diff && diff <=5000){
                LdPlugin.biCheckPoint("sdk_pay_in_2_5","401");
            }else if (5000 < diff && diff <=10000){
                LdPlugin.biCheckPoint("sdk_pay_in_5_10","402");
            }else {
                LdPlugin.biCheckPoint("sdk_pay_over_10","403");
            }
        }
    }
}
