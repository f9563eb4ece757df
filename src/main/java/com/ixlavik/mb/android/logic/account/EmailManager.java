/*
 * Changes or resets the account's bound email through one server request, as a lazily made
 * singleton. Both public methods log an analytics event on entry and check their input with
 * StringValidator. If the input fails, they report an ErrCode at once and send no request. Valid
 * input becomes a parameter map whose modify_type is MODIFY or RESET. requestEmailUpdate sends
 * that map via UpdatePasswordRequest and turns the outcome into an ErrCode. Each public method
 * wraps the caller's listener, so a success or failure event is logged before the caller hears of
 * it.
 */
package com.ixlavik.mb.android.logic.account;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.StringValidator;
import com.ixlavik.mb.android.logic.entity.UpdateEmail;
import com.ixlavik.mb.android.logic.listener.UpdateEmailCallBackListener;
import com.ixlavik.mb.android.logic.request.UpdatePasswordRequest;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.HashMap;
import java.util.Map;

public class EmailManager {

    private static final String TAG = "SwitchManager";

    private static EmailManager instance;

    private EmailManager() {
    }

    /**
     * Double-checked locking: the second null check inside the lock keeps a thread that waited on
     * the lock from making a second instance.
     */
    public static EmailManager getInstance() {
        if (instance == null) {
            synchronized (EmailManager.class) {
                if (instance == null) {
                    instance = new EmailManager();
                }
            }
        }
        return instance;
    }

    /**
     * Needs the current password and the new one; if either fails isValidPassword, the caller gets
     * BIND_EMAIL_PASSWORD_ERROR and nothing is sent.
     */
    public final void modifyEmail(final Activity activity,
                                  final String oldPassword,
                                  final String password,
                                  final UpdateEmailCallBackListener callbackListener) {
        DlogBridge.getInstance(activity).customEvent("US02000301");
        // 验证参数，两个密码都需验证
        if (StringValidator.isValidPassword(oldPassword)
                && StringValidator.isValidPassword(password)) {

            // The map is an anonymous HashMap subclass filled by its instance initializer.
            requestEmailUpdate(new HashMap<String, String>() {
                {
                    put("modify_type", "MODIFY");
                    put("old_password", oldPassword);
                    put("password", password);
                }
            }, new UpdateEmailCallBackListener() {
                @Override
                public void onSuccess() {
                    DlogBridge.getInstance(activity).customEvent("US02000302");
                    callbackListener.onSuccess();
                }

                @Override
                public void onFailure(ErrCode errCode) {
                    DlogBridge.getInstance(activity).customEvent("US02000303");
                    callbackListener.onFailure(errCode);
                }
            });
        } else {
            DlogBridge.getInstance(activity).customEvent("US02000304");
            callbackListener.onFailure(ErrCode.BIND_EMAIL_PASSWORD_ERROR);
        }
    }

    /**
     * Email is checked before password, so with both invalid only BIND_EMAIL_NAME_ERROR is
     * reported; both checks log the same failure event.
     */
    public final void resetEmail(final Activity activity,
                                 final String email,
                                 final String password,
                                 final UpdateEmailCallBackListener callbackListener) {
        DlogBridge.getInstance(activity).customEvent("US02000401");
        // 验证参数：邮箱和密码
        if (!StringValidator.isValidEmail(email)) {
            DlogBridge.getInstance(activity).customEvent("US02000404");
            callbackListener.onFailure(ErrCode.BIND_EMAIL_NAME_ERROR);
        } else if (!StringValidator.isValidPassword(password)) {
            DlogBridge.getInstance(activity).customEvent("US02000404");
            callbackListener.onFailure(ErrCode.BIND_EMAIL_PASSWORD_ERROR);
        } else {
            // Unlike modifyEmail, RESET sends the email with a single password and no old
            // password.
            requestEmailUpdate(new HashMap<String, String>() {
                {
                    put("modify_type", "RESET");
                    put("email", email);
                    put("password", password);
                }
            }, new UpdateEmailCallBackListener() {
                @Override
                public void onSuccess() {
                    DlogBridge.getInstance(activity).customEvent("US02000402");
                    callbackListener.onSuccess();
                }

                @Override
                public void onFailure(ErrCode errCode) {
                    DlogBridge.getInstance(activity).customEvent("US02000403");
                    callbackListener.onFailure(errCode);
                }
            });
        }
    }

    /**
     * Shared by both modify types; the parsed UpdateEmail body is dropped, and only success or a
     * mapped ErrCode goes to the listener.
     */
    private void requestEmailUpdate(Map<String, String> mapParams, final UpdateEmailCallBackListener callbackListener) {
        UpdatePasswordRequest.create(mapParams, new OnHttpResponseListener<UpdateEmail>() {
            @Override
            public void onSuccess(UpdateEmail updatePasswordResult) {
                callbackListener.onSuccess();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // Only the server code E00000001 maps to ACCOUNT_IS_NOT_BOUND; any other code
                // falls back to SERVER_RETURN_ERROR, and errorMsg is never passed on.
                ErrCode errCode = ErrCode.SERVER_RETURN_ERROR;
                if (errorCode.equals("E00000001")) {
                    errCode = ErrCode.ACCOUNT_IS_NOT_BOUND;
                }
                callbackListener.onFailure(errCode);
            }
        }).send();
    }

}
