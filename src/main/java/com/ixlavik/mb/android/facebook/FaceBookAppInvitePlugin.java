/*
 * Shows a Facebook app invite dialog and reports its outcome to one CallBackListerner.
 * FacebookAppInvite stores the caller's listener, has initSdk build the dialog and its
 * CallbackManager when needed, and shows AppInviteContent made from the app link and preview image
 * in the shareinfo map. The dialog's result comes back through the host's onActivityResult, which
 * must be forwarded here. That method hands app invite request codes to the CallbackManager, whose
 * registered callback maps success, cancel and error to the listener. Only the latest listener is
 * kept, so each new invite replaces the listener an earlier invite would have reported to.
 */
package com.ixlavik.mb.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;

import java.util.Map;

/**
 * Facebook App Invite Plugin
 */

public class FaceBookAppInvitePlugin extends Plugin {
    /**
     * The dialog and callback manager are created on the first invite, not in init, and again for
     * an invite from another activity than dialogActivity, the one the dialog was made for.
     */
    private AppInviteDialog appInviteDialog;
    private CallbackManager facecallbackManger;
    private Activity dialogActivity;

    /**
     * Replaced on each accepted invite; every callback checks it for null, since a result can
     * arrive when no listener was given.
     */
    private CallBackListerner callBackListener;
    private String TAG = getClass().getSimpleName();

    private static FaceBookAppInvitePlugin INSTANCE;

    private FaceBookAppInvitePlugin (){
        // Instance field initializers run before the constructor body, so TAG is already set to
        // the simple class name here.
        Log.d(TAG, "FaceBookAppInvitePlugin:");
    }

    /**
     * Same lazy, double-checked creation as the other plugins; every caller shares the one
     * instance.
     */
    public static FaceBookAppInvitePlugin getInstance(){
        if(INSTANCE==null){
            synchronized (FaceBookAppInvitePlugin.class){
                if (INSTANCE==null){
                    INSTANCE=new FaceBookAppInvitePlugin();
                }
            }
        }
        return INSTANCE;
    };

    @Override
    public synchronized void init(Activity activity) {
        super.init(activity);
    }

    /**
     * Replaces the manager, the dialog and dialogActivity together, so a result is always routed
     * to the manager that the current dialog registered its callback with.
     */
    private void initSdk(Activity activity){
        FacebookInitializer.getInstance().init(activity.getApplicationContext());
        facecallbackManger = CallbackManager.Factory.create();
        appInviteDialog = new AppInviteDialog(activity);
        dialogActivity = activity;
        // The callback fires only from facecallbackManger.onActivityResult, so it stays silent
        // unless onActivityResult below receives the app invite request code.
        appInviteDialog.registerCallback(facecallbackManger, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Log.d(TAG, "facebook AppInvite success");
                if(callBackListener!=null){
                    callBackListener.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook AppInvite cancel");
                if(callBackListener!=null){
                    // A cancel is reported as a failure with its own cancel code, so callers can
                    // tell it from an error.
                    callBackListener.onFailure(ErrCode.FACEBOOK_AppInvite_CANCEL);
                }
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "facebook AppInvite error");
                Log.d(TAG, e.toString());
                if(callBackListener!=null){
                    callBackListener.onFailure(ErrCode.FACEBOOK_AppInvite_FAIL);
                }
            }
        });
    }

    /**
     * A null activity or shareinfo fails at once, before the listener is stored, so a pending
     * callback still reports to the earlier listener.
     */
    public void FacebookAppInvite(Activity activity, Map<String, Object> shareinfo, CallBackListerner callbackListener) {
        Log.d(TAG, "FacebookAppInvite start ");
        if(activity==null||shareinfo==null){
            if(callbackListener!=null){
                callbackListener.onFailure(ErrCode.FACEBOOK_AppInvite_FAIL);
            }
            return;
        }
        this.callBackListener=callbackListener;

        // Missing keys give null URLs; a value that is not a String makes the cast throw
        // ClassCastException.
        String appInviteUrl = (String) shareinfo.get("AppLinkURL");
        String previewImageUrl = (String) shareinfo.get("PreviewImageURL");

        // Built on the first call, and again when the activity is not the one the dialog was
        // made for.
        if(facecallbackManger==null||activity!=dialogActivity){
            initSdk(activity);
        }

        // If the dialog cannot be shown, nothing opens and the invite fails.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appInviteUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            appInviteDialog.show(content);
        } else if(callbackListener!=null){
            callbackListener.onFailure(ErrCode.FACEBOOK_AppInvite_FAIL);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity,requestCode, resultCode, data);
        // Other request codes are ignored, so this method can be called with results meant for
        // other plugins.
        if(requestCode == CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode()) {
            Log.d(TAG, "facebook appInvite onActivityResult");
            // The manager is null when no invite has built one yet, so the result cannot be
            // decoded and is reported as a failure.
            if (facecallbackManger == null) {
                if(callBackListener!=null){
                    callBackListener.onFailure(ErrCode.FACEBOOK_AppInvite_FAIL);
                }
                return;
            } else {
                facecallbackManger.onActivityResult(requestCode,resultCode,data);
            }
        }
    }


}
