/*
 * Callback contract for an HTTP request: one method receives the parsed result, the other a Volley
 * error.
 */
package com.ixlavik.mb.android.common.net.listener;

import com.ixlavik.mb.android.common.base.ProguardInteface;
import com.android.volley.VolleyError;

public interface OnBaseHttpResponseListener<T> extends ProguardInteface {

	void onResponseSuccess(T result);

	void onResponseFailure(VolleyError volleyError);

}
