/*
 * Builds a GET to the API server's sns/getFriendList endpoint, passing the caller's map through as
 * the query parameters with no keys added or checked.
 */
package com.ixlavik.mb.android.logic.request;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.net.base.ApiRequest;
import com.ixlavik.mb.android.common.net.base.ResponseResult;
import com.ixlavik.mb.android.common.net.listener.OnBaseHttpResponseListener;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.logic.entity.GetFriend;

import java.util.HashMap;

public final class FriendListRequest extends
		ApiRequest<ResponseResult<GetFriend>> {

	private FriendListRequest(HashMap<String, String> map,
			OnBaseHttpResponseListener<ResponseResult<GetFriend>> listener) {
		super(ApiConfig.getApiUrl("sns/getFriendList"), Method.GET,
				map, listener);
	}

	public static FriendListRequest create(HashMap<String, String> map,
			OnHttpResponseListener<GetFriend> listener) {
		return new FriendListRequest(map, listener);
	}
}
