/*
 * Turns the raw callback into business outcomes: a ResponseResult whose code is "E00000000" goes
 * to onSuccess with its payload, and any other code goes to onFailure with its code and message.
 */
package com.ixlavik.mb.android.common.net.listener;

import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.android.volley.VolleyError;

public abstract class OnHttpResponseListener<T> implements OnBaseHttpResponseListener<ResponseResult<T>> {

	@Override
	public void onResponseSuccess(ResponseResult<T> result) {

		if (result.getCode().equals("E00000000")) {

			onSuccess(result.getResult());

		} else {

			onFailure(result.getCode(), result.getMsg());

		}

	}

	/**
	 * The VolleyError is dropped, so every transport failure reaches onFailure as code "-1".
	 */
	@Override
	public void onResponseFailure(VolleyError volleyError) {

		// Volley自身的错误处理
		onFailure("-1", "unknown error");

	}

	/**
	 * 数据返回成功
	 *
	 * @param t
	 */
	public abstract void onSuccess(T t);

	/**
	 * 数据返回失败
	 *
	 * @param code 错误码
	 * @param msg  错误信息
	 */
	public abstract void onFailure(String code, String msg);

}
