/*
 * Stand-in for the Facebook SDK's app-invite dialog. show opens the stand-in invite screen
 * (com.facebook.FacebookActivity) for a result with the AppInvite request code; the host hands the
 * result to the CallbackManager, which calls the invite callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    /** The invite screen's answer. */
    public static final class Result {
    }

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        // Always true here, unlike the SDK, where the answer depends on whether the Facebook app
        // or the web fallback can show the invite.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode(), new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (data == null || data.hasExtra("error")) {
                            callback.onError(new FacebookException(data == null ? "No invite data" : data.getStringExtra("error")));
                        } else {
                            callback.onSuccess(new Result());
                        }
                        return true;
                    }
                });
    }

    public void show(AppInviteContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, "app_invite").putExtra("content", content.describe());
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode());
    }
}
