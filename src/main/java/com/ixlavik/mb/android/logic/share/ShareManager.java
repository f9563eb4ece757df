/*
 * Checks share requests, records analytics events through DlogBridge, and hands each request by
 * reflection to the plugin named facebook_share, obtained from PluginManager. An anonymous
 * CallBackListerner turns the plugin's outcome into success, cancel or failure calls on the
 * caller's ShareCallBackLister. PluginManager must already be created and have its plugins loaded,
 * because getPlugin returns null before that. The two share methods map error codes differently.
 */
package com.ixlavik.mb.android.logic.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.logic.listener.ShareCallBackLister;
import com.ixlavik.mb.android.logic.plugin.PluginManager;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 共享管理器
 * 提供分享功能
 */
public class ShareManager {
    /**
     * Taken from the runtime class's simple name and used as the Logger tag.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ShareManager instance;

    private ShareManager() {

    }

    /**
     * 单例模式
     *
     * @return 单例对象
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }

        return instance;
    }

    /**
     * callBackListener must not be null: every rejected input reports through it. quote may be
     * null and is passed on as is.
     */
    public final void shareLink(final Activity activity, String link, String quote,
                                final ShareCallBackLister callBackListener) {
        if (activity == null) {
            Logger.warn(tag, "activity is null, please check it");
            callBackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
            return;
        }

        // isEmpty rejects both a null link and an empty one.
        if (TextUtils.isEmpty(link)) {
            Logger.warn(tag, "map is null or empty, please check it");
            callBackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
            return;
        }

        // The start event is recorded only after both checks pass.
        DlogBridge.getInstance(activity).customEvent("US02000701");
        Map<String, String> param = new HashMap<String, String>();
        // ContentUrl and Quote are the map keys the plugin method receives; HashMap accepts a null
        // quote and stores it as a null value.
        param.put("ContentUrl", link);
        param.put("Quote", quote);

        CallBackListerner callBackListerner = new CallBackListerner() {
            /**
             * 分享成功的回调
             */
            @Override
            public void onSuccess(Object object) {
                DlogBridge.getInstance(activity).customEvent("US02000702");
                callBackListener.onSuccess();
            }

            /**
             * 分享内容失败的回调
             *
             * @param errCode 错误码
             *                ErrCode.FACEBOOK_SHARE_CANCEL 分享内容取消
             *                ErrCode.FACEBOOK_SHARE_FAIL   分享内容失败
             *                ErrCode.FACEBOOK_UNINSTALL    facebook未安装
             */
            @Override
            public void onFailure(ErrCode errCode) {
                // Picks the analytics event: one for cancel, one for the not-installed code, and a
                // general failure event for every other code.
                if (errCode == ErrCode.FACEBOOK_SHARE_CANCEL) {
                    DlogBridge.getInstance(activity).customEvent("US02000704");
                } else if (errCode == ErrCode.FACEBOOK_UNINSTALL) {
                    DlogBridge.getInstance(activity).customEvent("US02000706");
                } else {
                    DlogBridge.getInstance(activity).customEvent("US02000703");
                }

                // Only FAIL and CANCEL reach the caller; FACEBOOK_UNINSTALL or any other code
                // records an event but calls no method on callBackListener.
                if (errCode == ErrCode.FACEBOOK_SHARE_FAIL) {
                    callBackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
                } else if (errCode == ErrCode.FACEBOOK_SHARE_CANCEL) {
                    callBackListener.onCancel();
                }
            }
        };

        // getInstance(activity) returns the existing manager when there is one, so this activity
        // does not replace the one plugins were initialised with.
        Plugin targetPlugin = PluginManager.getInstance(activity).getPlugin("facebook_share");

        // Reflection failures are printed and swallowed, so in that case callBackListener receives
        // no callback at all.
        PluginManager.getInstance().invokeMethod(targetPlugin,
                "FacebookShareLink",
                new Class[]{Activity.class, Map.class, CallBackListerner.class},
                new Object[]{activity, param, callBackListerner});
    }

    public final void sharePhoto(final Activity activity, Bitmap bitmap,
                                 final ShareCallBackLister callBackListener) {
        // The same checks as shareLink: a null activity or bitmap reports FACEBOOK_SHARE_FAIL
        // before any event is recorded.
        if (activity == null) {
            Logger.warn(tag, "activity is null, please check it");
            callBackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
            return;
        }

        if (bitmap == null) {
            Logger.warn(tag, "shareBitmap is null, please check it");
            callBackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
            return;
        }

        DlogBridge.getInstance(activity).customEvent("US02000705");
        Map<String, Bitmap> param = new HashMap<>();
        // FacebookPhotoBitmap is the only key the plugin method receives for a photo share.
        param.put("FacebookPhotoBitmap", bitmap);

        CallBackListerner callBackListerner = new CallBackListerner() {
            /**
             * 分享成功的回调
             */
            @Override
            public void onSuccess(Object object) {
                DlogBridge.getInstance(activity).customEvent("US02000702");
                callBackListener.onSuccess();
            }

            /**
             * 分享内容失败的回调
             *
             * @param errCode 错误码
             *                ErrCode.FACEBOOK_SHARE_CANCEL 分享内容取消
             *                ErrCode.FACEBOOK_SHARE_FAIL   分享内容失败
             *                ErrCode.FACEBOOK_UNINSTALL    facebook未安装
             */
            @Override
            public void onFailure(ErrCode errCode) {
                // Here each of the three known codes records its event and is forwarded, and
                // FACEBOOK_UNINSTALL reaches the caller as its own code. Any other code does
                // nothing.
                if (errCode == ErrCode.FACEBOOK_SHARE_FAIL) {
                    DlogBridge.getInstance(activity).customEvent("US02000703");
                    callBackListener.onFailure(ErrCode.FACEBOOK_SHARE_FAIL);
                } else if (errCode == ErrCode.FACEBOOK_SHARE_CANCEL) {
                    DlogBridge.getInstance(activity).customEvent("US02000704");
                    callBackListener.onCancel();
                } else if (errCode == ErrCode.FACEBOOK_UNINSTALL) {
                    DlogBridge.getInstance(activity).customEvent("US02000706");
                    callBackListener.onFailure(ErrCode.FACEBOOK_UNINSTALL);
                }
            }
        };

        Plugin targetPlugin = PluginManager.getInstance(activity).getPlugin("facebook_share");

        // The declared types must match FacebookSharePhoto's signature exactly, or getMethod fails
        // and the share silently does nothing.
        PluginManager.getInstance().invokeMethod(targetPlugin,
                "FacebookSharePhoto",
                new Class[]{Activity.class, Map.class, CallBackListerner.class},
                new Object[]{activity, param, callBackListerner});
    }

}
