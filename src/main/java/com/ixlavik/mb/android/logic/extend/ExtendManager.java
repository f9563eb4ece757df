/*
 * Groups the SDK's extension calls. Google product lookups go through the "google_pay" plugin by
 * reflection. The subscription list fetch brackets its request with dlog custom events. The
 * Facebook friend list fetch handles a token error by running the "facebook_bind" plugin and
 * retrying once with the token it returns. The class also offers static HTTP GET and POST helpers,
 * header building and a player report. Every asynchronous method answers through a
 * CallBackListerner, turning server or plugin failures into ErrCode values.
 */
package com.ixlavik.mb.android.logic.extend;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.ixlavik.mb.android.common.data.SdkConfig;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.net.base.HttpRequest;
import com.google.gson.Gson;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnStringResponseListener;
import com.ixlavik.mb.android.common.net.utils.RequestHeaders;
import com.ixlavik.mb.android.common.net.utils.RequestMethod;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.common.utils.DeviceUtils;
import com.ixlavik.mb.android.logic.account.LoginManager;
import com.ixlavik.mb.android.logic.entity.GetFriend;
import com.ixlavik.mb.android.logic.entity.SubsList;
import com.ixlavik.mb.android.logic.plugin.PluginManager;
import com.ixlavik.mb.android.logic.request.FriendListRequest;
import com.ixlavik.mb.android.logic.request.SubsListRequest;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * <p/>
 * 扩展API
 * <p/>
 * 类型一：API间有数据依赖关系，提供接口实现不同API串联
 * <p/>
 * 类型二：API独立提供功能，无数据依赖，提供接口简化错误处理
 */
public class ExtendManager {

    /**
     * Created on the first getInstance call and then reused by every caller.
     */
    private static ExtendManager instance;

    private ExtendManager() {

    }


    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static ExtendManager getInstance() {
        if (instance == null) {
            synchronized (ExtendManager.class) {
                if (instance == null) {
                    instance = new ExtendManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the channel id from SdkConfig at call time, so it reflects the current config.
     */
    public static String getChannelId() {
        return SdkConfig.getInstance().getChannelId();
    }

    /**
     * 获取Google对应productType的产品信息
     *
     * @param activity           调用的Activity
     * @param productType        产品类型
     * @param productId          需要查询的产品id
     * @param callBackListerner  查询结果回调，返回Google产品对应的JsonString
     */
    public final void getProductInfo(final Activity activity, final String productType, String productId, final CallBackListerner<String> callBackListerner) {
        // Wraps the single id in a one-element list so the lookup can reuse getProductInfoList.
        ArrayList<String> productIds = new ArrayList<String>();
        productIds.add(productId);
        getProductInfoList(activity, productType, productIds, new CallBackListerner<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> data) {
                // Only the first entry is reported and any others are dropped. An empty list,
                // meaning the id was not found, becomes GET_GOOGLE_PRODUCT_ERROR rather than an
                // index error.
                if (data.size() > 0) {
                    callBackListerner.onSuccess(data.get(0));
                } else {
                    callBackListerner.onFailure(ErrCode.GET_GOOGLE_PRODUCT_ERROR);
                }
            }

            @Override
            public void onFailure(ErrCode errCode) {
                callBackListerner.onFailure(errCode);
            }
        });
    }

    /**
     * 获取Google对应ProductType的产品列表
     *
     * @param activity
     * @param productType       产品类型
     * @param productIds        需要查询的产品idList
     * @param callBackListerner callback ，返回Google产品对应的JsonString
     */
    public final void getProductInfoList(final Activity activity, final String productType, ArrayList<String> productIds, final CallBackListerner<ArrayList<String>> callBackListerner) {
        // The plugin is looked up by name on every call. The parameter types and the arguments
        // passed to invokeMethod are listed in the same order: Activity, String, ArrayList,
        // CallBackListerner.
        Plugin plugin = PluginManager.getInstance(activity).getPlugin("google_pay");
        PluginManager.invokeMethod(plugin,
                "getProductInfo",
                new Class[]{Activity.class, String.class, ArrayList.class, CallBackListerner.class},
                new Object[]{activity, productType, productIds, new CallBackListerner<ArrayList<String>>() {
                    @Override
                    public void onSuccess(ArrayList<String> data) {
                        // This wrapper passes the plugin's result and error code on to the
                        // caller's callback unchanged.
                        callBackListerner.onSuccess(data);
                    }

                    @Override
                    public void onFailure(ErrCode errCode) {
                        callBackListerner.onFailure(errCode);
                    }
                }});
    }

    /**
     * 获取月卡状态
     */
    public final void getSubsList(final Activity activity, final CallBackListerner<SubsList> callBackListerner) {
        // Logs a dlog event before the request. The outcome then logs one of two further events:
        // one on success, the other on failure.
        DlogBridge.getInstance(activity).customEvent("US02000601");
        SubsListRequest.create(new OnHttpResponseListener<SubsList>() {
            @Override
            public void onSuccess(SubsList data) {
                DlogBridge.getInstance(activity).customEvent("US02000602");
                callBackListerner.onSuccess(data);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                DlogBridge.getInstance(activity).customEvent("US02000603");
                // The server's error code and message are discarded, so every failure reaches the
                // caller as GET_SUBS_LIST_FAIL.
                callBackListerner.onFailure(ErrCode.GET_SUBS_LIST_FAIL);
            }
        }).send();
    }

    /***
     * 获取朋友列表
     */
    public final void getFriendList(final Activity activity, final CallBackListerner<String> callBackListerner) {
        // Without a bound Facebook account the call fails at once and makes no network request.
        boolean facebookBound = LoginManager.getInstance().isFacebookBound();
        if (!facebookBound) {
            //未绑定Facebook
            callBackListerner.onFailure(ErrCode.GET_FRIEND_LIST_FACEBOOK_UNBOUND);
            return;
        }
        // The first attempt uses the token LoginManager already holds. A successful result is
        // serialized with Gson and handed on as a JSON string.
        requestFriendList(activity, LoginManager.getInstance().getFaceBookToken(), new CallBackListerner<GetFriend>() {
            @Override
            public void onSuccess(GetFriend data) {
                callBackListerner.onSuccess(new Gson().toJson(data));
            }

            @Override
            public void onFailure(ErrCode errCode) {
                /**
                 * 异常处理仅针对FacebookTokenError
                 */
                if (errCode == ErrCode.GET_FRIEND_LIST_FACEBOOK_TOKEN_ERRO) {
                    // Only a token error leads to rebinding. The bind callback expects a
                    // two-element array and takes its second element as the fresh Facebook token.
                    CallBackListerner<String[]> bindCallback = new CallBackListerner<String[]>() {
                        @Override
                        public void onSuccess(String[] data) {
                            // Only a non-null array of exactly two entries goes on to the retry.
                            if (data == null || data.length != 2) {
                                //授权数据解析异常
                                return;
                            }
                            // The retry happens once. A second token error is reported to the
                            // caller instead of rebinding again, and any code other than token
                            // error or account mismatch becomes GET_FRIEND_FAIL.
                            requestFriendList(activity, data[1], new CallBackListerner<GetFriend>() {
                                @Override
                                public void onSuccess(GetFriend data) {
                                    callBackListerner.onSuccess(new Gson().toJson(data));
                                }

                                @Override
                                public void onFailure(ErrCode errCode) {
                                    if (errCode == ErrCode.GET_FRIEND_LIST_FACEBOOK_TOKEN_ERRO) {
                                        callBackListerner.onFailure(ErrCode.GET_FRIEND_LIST_FACEBOOK_TOKEN_ERRO);
                                    } else if (errCode == ErrCode.GET_FRIEND_LIST_ACCOUNT_MISMATCH) {
                                        callBackListerner.onFailure(ErrCode.GET_FRIEND_LIST_ACCOUNT_MISMATCH);
                                    } else
                                        callBackListerner.onFailure(ErrCode.GET_FRIEND_FAIL);
                                }
                            });
                        }

                        @Override
                        public void onFailure(ErrCode errCode) {
                            // A bind failure passes the plugin's error code straight through.
                            callBackListerner.onFailure(errCode);
                        }
                    };
                    // The bind plugin starts only after bindCallback is fully built, so the
                    // callback is in place when the plugin can answer.
                    Plugin facebook_bind = PluginManager.getInstance(activity).getPlugin("facebook_bind");
                    PluginManager.invokeMethod(facebook_bind, "bind", new Class[]{Activity.class, CallBackListerner.class},
                            new Object[]{activity, bindCallback});
                } else {
                    // Account mismatch and GET_FRIEND_FAIL are passed on without any retry.
                    callBackListerner.onFailure(errCode);
                }

            }
        });
    }

    /**
     * Posts the Facebook token together with the channel id, device id and current openid. Only
     * server code E00000007 becomes the token error that makes getFriendList rebind; E0000000D
     * becomes the account mismatch, and every other code GET_FRIEND_FAIL.
     */
    private void requestFriendList(final Activity activity, String faceBookToken, final CallBackListerner<GetFriend> callBackListerner) {

        // The openid is read from LoginManager at send time, so the retry after rebinding sends
        // the openid current at that moment. The platform is always "fb".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channel_id", SdkConfig.getInstance().getChannelId());
        params.put("imei", DeviceUtils.getDeviceIdOrMac(activity));
        params.put("platform", "fb");
        params.put("access_token", faceBookToken);
        params.put("openid", LoginManager.getInstance().getOpenId());

        FriendListRequest.create(params, new OnHttpResponseListener<GetFriend>() {
            @Override
            public void onSuccess(GetFriend data) {
                callBackListerner.onSuccess(data);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // For example, a response with code E00000007 becomes
                // GET_FRIEND_LIST_FACEBOOK_TOKEN_ERRO, which getFriendList answers by rebinding. A
                // code such as E00000001 becomes GET_FRIEND_FAIL.
                if (errorCode.equals("E00000007")) {
                    callBackListerner.onFailure(ErrCode.GET_FRIEND_LIST_FACEBOOK_TOKEN_ERRO);
                } else if (errorCode.equals("E0000000D")) {
                    callBackListerner.onFailure(ErrCode.GET_FRIEND_LIST_ACCOUNT_MISMATCH);
                } else {
                    callBackListerner.onFailure(ErrCode.GET_FRIEND_FAIL);
                }
            }
        }).send();
    }

    /**
     * HTTP GET
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param listener 请求结果回调
     */
    public static void get(String url, Map<String, String> params, OnStringResponseListener listener) {
        // Builds a Volley GET HttpRequest and sends it at once. The outcome arrives only through
        // the listener.
        HttpRequest request = new HttpRequest(Request.Method.GET, url, params, listener);
        request.send();
    }

    /**
     * HTTP POST
     *
     * @param url      请求地址
     * @param params   请求参数
     * @param listener 请求结果回调
     */
    public static void post(String url, Map<String, String> params, OnStringResponseListener listener) {
        // Same as get, but builds the request with Volley's POST method.
        HttpRequest request = new HttpRequest(Request.Method.POST, url, params, listener);
        request.send();
    }

    /**
     * build common parameters
     *
     * @param context
     * @param method
     * @param uri
     * @param params
     * @return
     */
    public static Map<String, String> buildRequestParams(Context context, RequestMethod method, String uri, Map<String, String> params) {
        // Delegates header building to RequestHeaders.buildHeaders, passing the method, uri and
        // params.
        return RequestHeaders.buildHeaders(method, uri, params);
    }

    /**
     * Sends LoginManager's dlog params through DlogBridge.onPlayerLogout. It does nothing when no
     * player is logged in.
     */
    public static void reportAccountInfo(Activity activity) {
        boolean isLoggedIn = LoginManager.getInstance().isLoggedIn();
        if (isLoggedIn) {
            Map<String, String> params = LoginManager.getInstance().getDlogParam();
            DlogBridge.getInstance(activity).onPlayerLogout(params);
        }
    }

}
