package com.ixlavik.mb.android.logic.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.ixlavik.mb.android.common.config.ErrCode;

/**
 * 分享回调接口
 */
public interface ShareCallBackLister extends ProguardInteface {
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
