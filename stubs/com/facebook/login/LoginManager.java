/*
 * Stand-in for the Facebook SDK's LoginManager. Login opens the stand-in login screen
 * (com.facebook.FacebookActivity) for a result with the Login request code; the host hands the
 * result to the CallbackManager, which calls the login callback (success with the new access
 * token, cancel or error). Logout has nothing to forget.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static volatile LoginManager instance;

    public static LoginManager getInstance() {
        FacebookSdk.checkInitialized();
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (data == null || data.hasExtra("error")) {
                            callback.onError(new FacebookException(data == null ? "No login data" : data.getStringExtra("error")));
                        } else {
                            // The token only goes to the callback here, unlike the SDK, which also
                            // makes it the current access token.
                            AccessToken token = new AccessToken(data.getStringExtra("token"),
                                    data.getStringExtra("user_id"), new Date(data.getLongExtra("expires", 0)));
                            callback.onSuccess(new LoginResult(token));
                        }
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, "login")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /**
     * Empty here, unlike the SDK, whose logOut clears the current access token and profile.
     */
    public void logOut() {
    }
}
