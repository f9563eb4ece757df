/*
 * Stand-in for the Facebook SDK's share dialog. show opens the stand-in share screen
 * (com.facebook.FacebookActivity) for a result with the Share request code; the host hands the
 * result to the CallbackManager, which calls the share callback. Photos can be shared only when
 * the Facebook app is installed (standin.facebook.FacebookUser.appInstalled).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

import standin.facebook.FacebookUser;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return !SharePhotoContent.class.equals(contentType) || FacebookUser.appInstalled;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (data == null || data.hasExtra("error")) {
                            callback.onError(new FacebookException(data == null ? "No share data" : data.getStringExtra("error")));
                        } else {
                            // The result carries no post id here, unlike the SDK's Sharer.Result,
                            // which has getPostId.
                            callback.onSuccess(new Sharer.Result());
                        }
                        return true;
                    }
                });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, "share").putExtra("content", content.describe());
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }
}
