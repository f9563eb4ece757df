package com.ixlavik.mb.android.logic.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.ixlavik.mb.android.common.config.ErrCode;

/**
 * 邀请（发送）回调接口
 */
public interface InviteCallBackLister extends ProguardInteface {
	/**
	 * 成功
	 */
	 void onSuccess();
	
	/**
	 * 失败
	 */
	 void onFailure(ErrCode errCode);

	/**
	 * 取消
	 */
	 void onCancel();
	
}
