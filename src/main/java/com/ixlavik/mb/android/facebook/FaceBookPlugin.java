/*
 * Runs Facebook login with read permissions and returns the user id and access token to a
 * CallBackListerner. init initializes the SDK, creates a CallbackManager and registers a login
 * callback with the shared LoginManager. bind then stores the listener, checks that a
 * facebook_app_id string resource exists and starts the login. The result arrives through the
 * host's onActivityResult, which passes login request codes to the CallbackManager, which in turn
 * fires the registered callback. init must run before bind; without it the result reaches
 * onActivityResult with no manager and is reported as BIND_FACEBOOK_FAIL.
 */
package com.ixlavik.mb.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.common.utils.Logger;

import java.util.Arrays;

public class FaceBookPlugin extends Plugin {

    /**
     * Created in init; it decodes the login result in onActivityResult.
     */
    private CallbackManager callbackManager;

    private AccessToken accessToken;

    private CallBackListerner callBackListerner;

    private static FaceBookPlugin INSTANCE;

    /**
     * Read again from resources on each bind.
     */
    private String appId;

    /**
     * Lazy, double-checked creation of the one shared instance.
     */
    public static FaceBookPlugin getInstance(){
        if(INSTANCE==null){
            synchronized (FaceBookPlugin.class){
                if (INSTANCE==null){
                    INSTANCE=new FaceBookPlugin();
                }
            }
        }
        return INSTANCE;
    }
    private FaceBookPlugin(){

    }
    public static final String TAG = "FaceBookPlugin";

    @Override
    public synchronized void init(Activity activity) {
        super.init(activity);
        FacebookInitializer.getInstance().init(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // LoginManager is the SDK's shared login entry point, so this callback receives the
        // outcome of the login started in bind.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess (LoginResult loginResult){
                Log.i(TAG, "onSuccess: ");
                AccessToken tokenFromLoginResult = loginResult.getAccessToken();
                // A missing or expired token counts as a failed login even though the SDK reported
                // success.
                if (tokenFromLoginResult == null || tokenFromLoginResult.isExpired()) {
                    Log.e(TAG, "facebook tokenFromLoginResult == null || tokenFromLoginResult.isExpired()");
                    callBackListerner.onFailure(ErrCode.BIND_FACEBOOK_FAIL);
                } else {
                    // if get access token well then go to next step.
                    if (callBackListerner != null) {
                        // The success payload is a two-element String array: index 0 holds the
                        // user id and index 1 holds the token string.
                        callBackListerner.onSuccess(new String[]{tokenFromLoginResult.getUserId(), tokenFromLoginResult.getToken()});
                    }
                    Logger.info(TAG, "Facebook 手动登入成功");
                }
            }

            @Override
            public void onCancel () {
                if (callBackListerner != null) {
                    // A cancel is reported with its own code, apart from the BIND_FACEBOOK_FAIL
                    // used for errors.
                    callBackListerner.onFailure(ErrCode.BIND_FACEBOOK_CANCLE);
                }
                Logger.info(TAG, "facebook onCancel");
            }

            @Override
            public void onError (FacebookException error){
                if (callBackListerner != null) {
                    callBackListerner.onFailure(ErrCode.BIND_FACEBOOK_FAIL);
                }
                Log.e(TAG, "facebook onError " + " " + error.toString());
            }
        });
    }

    /**
     * Clears the login state held by LoginManager; the activity argument is not used and no
     * listener is told.
     */
    public void logOut(Activity activity) {
        LoginManager.getInstance().logOut();
    }

    /**
     * Starts a login whose outcome reaches the listener only after the host forwards the result to
     * onActivityResult.
     */
    public void bind(Activity activity, CallBackListerner callBackListerner) {
        Log.d(TAG, "FaceBookPlugin bind");
        this.callBackListerner = callBackListerner;
        // The app id comes from the string resource facebook_app_id. getIdentifier returns 0 when
        // the resource is absent, and the app id is then null.
        int resId = activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName());
        this.appId = resId != 0 ? activity.getString(resId) : null;
        // TextUtils.isEmpty catches both a missing resource and an empty string, and both are
        // reported as PARAM_ERROR.
        if (TextUtils.isEmpty(this.appId)) {
            Log.e(TAG, "facebook appId is null");
            callBackListerner.onFailure(ErrCode.PARAM_ERROR);
            return;
        }
        Logger.info(TAG, "appId :" + appId);

        // Asks for the public_profile and user_friends read permissions; this call only opens the
        // login, and the answer comes later.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

        @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity,requestCode, resultCode, data);
        // Only login request codes are handled; results for other plugins pass through untouched.
        if(requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            Log.i(TAG, "onActivityResult: ");
            if (callbackManager == null) {
                Log.e(TAG, "facebook web login，callbackManager is null");
                if (callBackListerner != null) {
                    callBackListerner.onFailure(ErrCode.BIND_FACEBOOK_FAIL);
                }
                return;
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
