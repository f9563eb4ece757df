/*
 * Starts a Facebook app invite through a plugin. inviteFriends checks the activity and the link,
 * records custom events through DlogBridge at the start and on each outcome, and calls the
 * plugin's FacebookAppInvite method with the activity, a parameter map and a wrapping callback.
 * The wrapper turns plugin results into InviteCallBackLister success, failure or cancel calls.
 */
package com.ixlavik.mb.android.logic.Invite;

import android.app.Activity;
import android.text.TextUtils;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.common.utils.Logger;
import com.ixlavik.mb.android.logic.listener.InviteCallBackLister;
import com.ixlavik.mb.android.logic.plugin.PluginManager;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Facebook邀请管理类
 * @see #inviteFriends(Activity , String , String , InviteCallBackLister)
 */
public class InviteManager {

	/** 实例 */
	private static InviteManager sInstance;
	/** 日志标签 */
	private String mTag = getClass().getSimpleName();

	private InviteManager() {
		// NOOP
	}

	/**
	 * @return InviteManager的实例
	 */
	public static InviteManager getInstance() {
		if (sInstance == null) {
			// The null check is repeated inside the lock so that two threads racing here create
			// only one instance.
			synchronized (InviteManager.class) {
				if (sInstance == null) {
					sInstance = new InviteManager();
				}
			}
		}
		return sInstance;
	}


	/**
	 * @param activity 当前正在运行的activity
	 * @param appLinkUrl 给好友发送邀请后，好友点击该邀请后跳转的链接
	 * @param previewImageUrl app在邀请列表展示时应用的缩略图链接
	 * @param callBackListener 回调接口
	 */
	public final void inviteFriends(final Activity activity, final String appLinkUrl, final String previewImageUrl,final InviteCallBackLister callBackListener){
		// Both checks report FACEBOOK_AppInvite_FAIL and return before any event is recorded, so
		// callBackListener must not be null.
		if (activity == null) {
			Logger.info(mTag, "activity is null, please check it");
			callBackListener.onFailure(ErrCode.FACEBOOK_AppInvite_FAIL);
			return;
		}
		if (TextUtils.isEmpty(appLinkUrl)) {
			Logger.info(mTag, "AppLinkURL is null or empty, please check it");
			callBackListener.onFailure(ErrCode.FACEBOOK_AppInvite_FAIL);
			return;
		}
		DlogBridge.getInstance(activity).customEvent("US02000801");
		final Map<String,String> inviteParams = new HashMap<String, String>();
		inviteParams.put("AppLinkURL", appLinkUrl);
		// previewImageUrl is not checked and may be stored as null or empty.
		inviteParams.put("PreviewImageURL", previewImageUrl);
		final CallBackListerner callBack=new CallBackListerner(){
			@Override
			public void onSuccess(Object result) {
				DlogBridge.getInstance(activity).customEvent("US02000802");
				callBackListener.onSuccess();
			}
			@Override
			public void onFailure(ErrCode code) {
				DlogBridge.getInstance(activity).customEvent("US02000803");
				// Failure codes other than FAIL and CANCEL are recorded as an event but reach
				// neither listener method.
				if (code == ErrCode.FACEBOOK_AppInvite_FAIL) {
					callBackListener.onFailure(ErrCode.FACEBOOK_AppInvite_FAIL);
				}else if (code == ErrCode.FACEBOOK_AppInvite_CANCEL) {
					callBackListener.onCancel();
				}
			}
		};

		Plugin mPlugin = PluginManager.getInstance(activity).getPlugin("facebook_AppInvite");
		// The Class array gives the parameter types of the named method and lines up one to one
		// with the Object array of arguments.
		PluginManager.getInstance().invokeMethod(mPlugin, "FacebookAppInvite", new Class[]{Activity.class,Map.class,CallBackListerner.class}, new Object[]{activity,inviteParams,callBack});
	}
}
