/*
 * Shares links and photos through a Facebook ShareDialog and reports the outcome to one
 * CallBackListerner. Both share methods check their arguments, store the caller's listener, have
 * initSdk build the dialog and its CallbackManager when needed, and show link or photo content
 * taken from the shareinfo map. Photo sharing also needs an installed package named
 * com.facebook.katana. The result reaches the registered callback only when the host's
 * onActivityResult forwards a share request code here. The callback then maps success, cancel and
 * error to the listener, and only the latest listener is kept, so a new share takes over reporting
 * from any earlier one.
 */
package com.ixlavik.mb.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facebook Share Plugin
 */

public class FaceBookSharePlugin extends Plugin {
    /**
     * The dialog and callback manager are created on the first share, not in init, and again for
     * a share from another activity than dialogActivity, the one the dialog was made for.
     */
    private ShareDialog shareDialog;
    private CallbackManager facecallbackManger;
    private Activity dialogActivity;

    /**
     * Replaced on each share that passes its checks; every callback checks it for null before use.
     */
    private CallBackListerner callBackListener;
    private String TAG = getClass().getSimpleName();

    private static FaceBookSharePlugin INSTANCE;

    private FaceBookSharePlugin (){
        // Field initializers run before the constructor body, so TAG already holds the simple
        // class name here.
        Log.d(TAG, "FaceBookSharePlugin:");
    }

    /**
     * Lazy, double-checked creation; both share methods and onActivityResult work on this one
     * instance.
     */
    public static FaceBookSharePlugin getInstance(){
        if(INSTANCE==null){
            synchronized (FaceBookSharePlugin.class){
                if (INSTANCE==null){
                    INSTANCE=new FaceBookSharePlugin();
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
     * Rebuilds the manager, dialog and dialogActivity as a set, so the manager used in
     * onActivityResult always matches the dialog that was last shown.
     */
    private void initSdk(Activity activity){
        FacebookInitializer.getInstance().init(activity.getApplicationContext());

        facecallbackManger = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        dialogActivity = activity;
        // The callback fires only when facecallbackManger.onActivityResult receives a share
        // request code through onActivityResult below.
        shareDialog.registerCallback(facecallbackManger, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "facebook share success");
                if(callBackListener!=null){
                    // The raw Sharer.Result is passed on as the success payload.
                    callBackListener.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook share cancel");
                if(callBackListener!=null){
                    // A cancel gets its own code, so callers can tell it from FACEBOOK_SHARE_FAIL.
                    callBackListener.onFailure(ErrCode.FACEBOOK_SHARE_CANCEL);
                }
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "facebook share error");
                Log.d(TAG, e.toString());
                if(callBackListener!=null){
                    callBackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
                }
            }
        });
    }

    /**
     * A null activity or shareinfo fails before the listener is stored, so any pending callback
     * still reports to the previous listener.
     */
    public void FacebookShareLink(Activity activity, Map<String, Object> shareinfo, CallBackListerner callbackListener) {
        Log.d(TAG, "ShareFacebookLink start ");
        if(activity==null||shareinfo==null){
            if(callbackListener!=null){
                callbackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
            }
            return;
        }

        this.callBackListener=callbackListener;

        // The keys ContentUrl and Quote supply the link and quote; a missing key gives null, and a
        // value that is not a String makes the cast throw ClassCastException.
        String contentUrl = (String) shareinfo.get("ContentUrl");
        String quate = (String) shareinfo.get("Quote");

        // Built on the first call, and again when the activity is not the one the dialog was
        // made for.
        if(facecallbackManger==null||activity!=dialogActivity){
            initSdk(activity);
        }

        // If link content cannot be shown, nothing opens and the share fails.
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            // Uri.parse turns the URL string into the Uri the link content builder takes.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .setQuote(quate)
                    .build();
            shareDialog.show(linkContent);
        } else if(callbackListener!=null){
            callbackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
        }
    }

    /**
     * Takes the same argument checks as the link share, plus a check that a package is installed
     * before any dialog is built.
     */
    public void FacebookSharePhoto(Activity activity, Map<String, Object> shareinfo, CallBackListerner callbackListener) {
        Log.d(TAG, "FacebookSharePhoto start ");
        if(activity==null||shareinfo==null){
            if(callbackListener!=null){
                callbackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
            }
            return;
        }

        String facebook_packagename = "com.facebook.katana";
        // When the package is missing, the call fails with FACEBOOK_UNINSTALL before the listener
        // is stored or the dialog is built.
        if(!isAvilible(activity,facebook_packagename)){
            if(callbackListener!=null){
                callbackListener.onFailure(ErrCode.FACEBOOK_UNINSTALL);
            }
            return;
        }

        this.callBackListener=callbackListener;
        // The photo comes in as a Bitmap under FacebookPhotoBitmap; a value of another type makes
        // the cast throw ClassCastException.
        Bitmap image = (Bitmap)shareinfo.get("FacebookPhotoBitmap");

        // Uses the same rule as the link share: build on first use, and again when the activity
        // differs from dialogActivity.
        if(facecallbackManger==null||activity!=dialogActivity){
            initSdk(activity);
        }

        // The content is built before the canShow check. If the dialog cannot be shown, the share
        // fails.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();

        // The content holds exactly one photo.
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        if(ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(content);
        } else if(callbackListener!=null){
            callbackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity,requestCode, resultCode, data);
        // Only share request codes are handled, so results meant for the login or invite plugins
        // are ignored here.
        if(requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
            Log.d(TAG, "facebook share onActivityResult");
            // With no manager built yet, the result cannot be decoded and is reported as a
            // failure.
            if (facecallbackManger == null) {
                if(callBackListener!=null){
                    callBackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
                }
                return;
            } else {
                facecallbackManger.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * 检查是否安装app
     * @param context
     *  上下文
     * @param packageName
     *  包名
     * @return
     *  true表示安装、false表示未安装
     */
    private boolean isAvilible(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for basic package info only; the names are copied into a list, and the list
        // is then searched once.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        // A null package list leaves the name list empty, so the check returns false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }

}
