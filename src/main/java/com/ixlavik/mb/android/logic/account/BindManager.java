/*
 * Binds a Google, Facebook or email account to the player who is already logged in. bind checks
 * the login state and routes by LoginType. Each private bind method logs an event, picks a hint
 * text, and shows a confirmation dialog whose listener carries the work forward. The Google and
 * Facebook paths then fetch credentials from ThirdPartyLogin. All three paths end in
 * bindWithLoginType, and the caller hears the outcome only through the BindCallBackListener it
 * passed in.
 */
package com.ixlavik.mb.android.logic.account;

import android.app.Activity;
import android.util.Log;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.utils.ResourceUtil;
import com.ixlavik.mb.android.common.utils.StringValidator;
import com.ixlavik.mb.android.logic.config.LoginType;
import com.ixlavik.mb.android.logic.listener.BindCallBackListener;
import com.ixlavik.mb.android.logic.login.DialogHelper;
import com.ixlavik.mb.android.logic.request.SnsAccountRequest;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.Map;

public class BindManager {
    private static final String TAG = "BindManager";

    private static BindManager INSTANCE ;

    /**
     * Creates the shared instance lazily. The second null check inside the lock stops a thread
     * that waited on the lock from building another instance after the first one was assigned.
     */
    public static BindManager getInstance(){
        if (INSTANCE == null) {
            synchronized (BindManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BindManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private BindManager(){

    }

    /**
     * 绑定第三方账号:Google,Facebook,Email
     *
     * @param activity         当前活动
     * @param thirdPartyAccount 设置需要绑定的第三方账号名称,如 google
     * @param callbackListener 回调接口
     *
     *
     */
    public final void bind(final Activity activity, final LoginType thirdPartyAccount,
                           final Map<String, String> paramMap, final BindCallBackListener callbackListener) {
        // 没有登录状态下不允许绑定操作
        if(!LoginManager.getInstance().isLoggedIn()) {
            Log.e(TAG, "plese login in frist");
            // A caller that is not logged in gets a failure at once, and no dialog is shown and no
            // request is sent.
            callbackListener.onFailure(ErrCode.BIND_GOOGLE_FAIL);
            return;
        }

        // Only GOOGLE, FACEBOOK and EMAIL are routed. paramMap is read only on the email path, so
        // the other two do not use it.
        switch (thirdPartyAccount) {
            case GOOGLE:
                bindGoogle(activity, callbackListener);
                break;
            case FACEBOOK:
                bindFacebook(activity, callbackListener);
                break;
            case EMAIL:
                bindEmail(activity, paramMap, callbackListener);
                break;
            default:
                break;
        }
    }


    /** Google **/
    private void bindGoogle(final Activity activity, final BindCallBackListener callbackListener)
    {
        DlogBridge.getInstance(activity).customEvent("US02000101");
        String desc;
        // A guest login and any other login type get different hint texts. The text is looked up
        // by resource name in the app's own package.
        if (LoginManager.getInstance().loginInfo.getLoginType() == LoginManager.LOGIN_TYPE_GUEST) {
            desc = activity.getString(ResourceUtil.getResourceId(activity.getPackageName(),"string","idreamskysdk_guest_bind_account_hint"));
        }else{
            desc = activity.getString(ResourceUtil.getResourceId(activity.getPackageName(),"string","idreamskysdk_bind_account_hint"));
        }
        // All three paths share the same hint text. Here every "Facebook" in it becomes "Google",
        // while the Facebook path shows it unchanged. The bind goes on only when the dialog calls
        // GoogleBindListener.onSuccess.
        DialogHelper.showConfirmDialog(activity, desc.replaceAll("Facebook", "Google"), new GoogleBindListener(this,activity,callbackListener));
    }

    /** Facebook **/
    private void bindFacebook(final Activity activity, final BindCallBackListener callbackListener)
    {
        DlogBridge.getInstance(activity).customEvent("US02000103");
        String desc;
        if (LoginManager.getInstance().loginInfo.getLoginType() == LoginManager.LOGIN_TYPE_GUEST) {
            desc = activity.getString(ResourceUtil.getResourceId(activity.getPackageName(),"string","idreamskysdk_guest_bind_account_hint"));
        }else{
            desc = activity.getString(ResourceUtil.getResourceId(activity.getPackageName(),"string","idreamskysdk_bind_account_hint"));
        }
        DialogHelper.showConfirmDialog(activity, desc, new FacebookBindListener(this,activity,callbackListener));
    }

    /** Email **/
    private void bindEmail(final Activity activity, final Map<String, String> paramMap, final BindCallBackListener callbackListener)
    {
        DlogBridge.getInstance(activity).customEvent("US02000102");
        // Email and password are checked before any dialog is shown, so a bad value fails at once
        // with its own ErrCode. Both checks log the same event when they fail.
        String email = paramMap.get("email");
        if (!StringValidator.isValidEmail(email)) {
            DlogBridge.getInstance(activity).customEvent("US02000108");
            callbackListener.onFailure(ErrCode.BIND_EMAIL_NAME_ERROR);
            return;
        }

        String password = paramMap.get("password");
        if (!StringValidator.isValidPassword(password)) {
            DlogBridge.getInstance(activity).customEvent("US02000108");
            callbackListener.onFailure(ErrCode.BIND_EMAIL_PASSWORD_ERROR);
            return;
        }

        String desc;
        if (LoginManager.getInstance().loginInfo.getLoginType() == LoginManager.LOGIN_TYPE_GUEST) {
            desc = activity.getString(ResourceUtil.getResourceId(activity.getPackageName(),"string","idreamskysdk_guest_bind_account_hint"));
        }else{
            desc = activity.getString(ResourceUtil.getResourceId(activity.getPackageName(),"string","idreamskysdk_bind_account_hint"));
        }
        // The same substitution puts "Email" in place of "Facebook". paramMap reaches
        // bindWithLoginType through EmailBindListener unchanged and becomes the request
        // parameters.
        DialogHelper.showConfirmDialog(activity, desc.replaceAll("Facebook", "Email"), new EmailBindListener(this,activity,paramMap,callbackListener));
    }

    /**
     * The common end point of all three paths. It builds the bind request for the given login type
     * and parameters and sends it, and a new BindResponseListener handles the reply for that
     * request.
     */
    void bindWithLoginType(final Activity activity, final int loginType,
                                   final Map paramMap,final BindCallBackListener callbackListener) {
        SnsAccountRequest.create(loginType, paramMap, new BindResponseListener(this, loginType, activity, callbackListener)).send();
    }
}
