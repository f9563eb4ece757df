/*
 * Runs a five-step token login against the server and keeps the state that links the steps: the
 * token pair, the verifier from authentication and the player id from the account info. The usual
 * order is requestRequestToken, then authenticate, then requestAccessToken, then
 * requestAccountInfo, then requestOpenId. Each step reads its inputs from fields when it is
 * called, and a success callback writes the fields before it passes the result on. Every request
 * reports analytics events through DlogBridge: a count event and an elapsed-time event on success,
 * and one event for each recognised error code on failure, which is also turned into an ErrCode
 * for the listener.
 */
package com.ixlavik.mb.android.logic.account;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.logic.request.AccessTokenRequest;
import com.ixlavik.mb.android.logic.request.AccountVerifyRequest;
import com.ixlavik.mb.android.logic.request.AuthenticateRequest;
import com.ixlavik.mb.android.logic.request.OpenIdRequest;
import com.ixlavik.mb.android.logic.request.RequestTokenRequest;
import com.ixlavik.mb.android.logic.entity.AccessToken;
import com.ixlavik.mb.android.logic.entity.AccountInfo;
import com.ixlavik.mb.android.logic.entity.Authenticate;
import com.ixlavik.mb.android.logic.entity.OpenId;
import com.ixlavik.mb.android.logic.entity.RequestToken;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AccountService {
	/**
	 * 登录类型
	 */
	private int loginType;
	/**
	 * 登录token
	 */
	private String tokenKey;
	/**
	 * Paired with tokenKey. It is written by setToken or by a successful requestRequestToken, and
	 * every request except the request-token one is signed with this pair.
	 */
	private String tokenSecret;

	/**
	 * 由账号信息和认证请求的返回值填充
	 */
	private String playerId;
	/**
	 * Written only by authenticate's success callback and read only by requestAccessToken. Until
	 * authenticate succeeds it stays null, and that null is what requestAccessToken would send.
	 */
	private String oauthVerifier;

	/**
	 * Read when authenticate is called and not when the request completes, so it must be set
	 * before authenticate.
	 */
	public final void setLoginType(final int loginType) {
		this.loginType = loginType;
	}

	public final int getLoginType() {
		return loginType;
	}

	/**
	 * Replaces both halves together. A later successful requestRequestToken overwrites what is set
	 * here.
	 */
	public final void setToken(final String tokenKey, final String tokenSecret) {
		this.tokenKey = tokenKey;
		this.tokenSecret = tokenSecret;
	}

	public final String getTokenKey() {
		return tokenKey;
	}

	public final String getTokenSecret() {
		return tokenSecret;
	}

	/**
	 *
	 * 发送requestToken请求给服务器
	 *
	 */
	public final void requestRequestToken(final Activity activity, final CallBackListerner<RequestToken> callBackListerner) {
		// The start time is taken before send, and onSuccess subtracts it to get the elapsed
		// milliseconds as a label. For example, a start of 1000 and a success at 1350 give the
		// label "350". A failure sends no timing event.
		final long requestTime = new Date().getTime();
		final RequestTokenRequest requestTokenRequest = RequestTokenRequest.create(new OnHttpResponseListener<RequestToken>() {
			@Override
			public void onSuccess(RequestToken t) {
				DlogBridge.getInstance(activity).customEvent("US02000011");
				DlogBridge.getInstance(activity).customEventWithLabel("US02000062", "" + (new Date().getTime() - requestTime));
				// The token is stored before the listener runs, so a listener that goes straight
				// on to authenticate already signs with the new pair.
				tokenKey = t.getKey();
				tokenSecret = t.getSecret();
				callBackListerner.onSuccess(t);
			}

			@Override
			public void onFailure(String errorCode, String errMsg) {
				// The code starts as UNKNOWN_ERROR, and any code not matched below keeps it and
				// logs no event. "-1" becomes TIME_OUT. Each other recognised code logs its own
				// event id and maps to one ErrCode, and only the first matching branch runs.
				ErrCode errCode = ErrCode.UNKNOWN_ERROR;
				if (errorCode.equals("-1")) {
					DlogBridge.getInstance(activity).customEvent("US02000013");
					errCode = ErrCode.TIME_OUT;
				} else if (errorCode.equals("E00000001")) {
					DlogBridge.getInstance(activity).customEvent("US02000012");
					errCode = ErrCode.LOGIN_FAIL;
				} else if (errorCode.equals("E00000003")) {
					DlogBridge.getInstance(activity).customEvent("US02000014");
					errCode = ErrCode.PARAM_ERROR;
				} else if (errorCode.equals("E00000005")) {
					DlogBridge.getInstance(activity).customEvent("US02000015");
					errCode = ErrCode.SYSTEM_ERROR;
				} else if (errorCode.equals("E00000007")) {
					DlogBridge.getInstance(activity).customEvent("US02000016");
					errCode = ErrCode.REQUEST_EXPIRATION;
				} else if (errorCode.equals("E0000000C")) {
					DlogBridge.getInstance(activity).customEvent("US02000017");
					errCode = ErrCode.VALUE_DOES_NOT_EXIST;
				} else if (errorCode.equals("E0000000D")) {
					DlogBridge.getInstance(activity).customEvent("US02000018");
					errCode = ErrCode.VALUE_MISMATCH;
				} else if (errorCode.equals("E0000000E")) {
					DlogBridge.getInstance(activity).customEvent("US02000019");
					errCode = ErrCode.LD_DATA_ALREADY_EXISTS;
				} else if (errorCode.equals("E0000000F")) {
					DlogBridge.getInstance(activity).customEvent("US02000020");
					errCode = ErrCode.DATA_ALREADY_EXISTS;
				}
				callBackListerner.onFailure(errCode);
			}
		});
		// This is the only request in this class signed with empty keys instead of the stored
		// token pair.
		requestTokenRequest.setSignKeys("", "");
		requestTokenRequest.send();
	}

	/**
	 *
	 * 通过token进行认证登录
	 *
	 */
	public final void authenticate(final Activity activity, Map<String, String> extraLoginArg, final CallBackListerner<Authenticate> callBackListerner) {
		// A null map is replaced with a new one. A map from the caller is changed in place:
		// oauth_token is put into it, and this replaces any oauth_token entry the caller already
		// had.
		if (extraLoginArg == null) {
			extraLoginArg = new HashMap<String, String>();
		}
		extraLoginArg.put("oauth_token", tokenKey);
		final long requestTime = new Date().getTime();
		// The login type and the map are handed over as they are at this moment, together with the
		// application object of the activity.
		final AuthenticateRequest authenticateRequest = AuthenticateRequest.create(activity.getApplication(), loginType, extraLoginArg,
				new OnHttpResponseListener<Authenticate>() {

					@Override
					public void onSuccess(Authenticate t) {
						DlogBridge.getInstance(activity).customEvent("US02000021");
						DlogBridge.getInstance(activity).customEventWithLabel("US02000064", "" + (new Date().getTime() - requestTime));
						// The verifier is stored before the listener runs, so calling
						// requestAccessToken from inside the listener picks it up.
						oauthVerifier = t.getOauth_verifier();
						callBackListerner.onSuccess(t);
					}

					@Override
					public void onFailure(String errorCode, String errMsg) {
						ErrCode errCode = ErrCode.UNKNOWN_ERROR;
						if (errorCode.equals("-1")) {
							DlogBridge.getInstance(activity).customEvent("US02000023");
							errCode = ErrCode.TIME_OUT;
						} else if (errorCode.equals("E00000001")) {
							DlogBridge.getInstance(activity).customEvent("US02000022");
							errCode = ErrCode.LOGIN_FAIL;
						} else if (errorCode.equals("E00000003")) {
							DlogBridge.getInstance(activity).customEvent("US02000024");
							errCode = ErrCode.PARAM_ERROR;
						} else if (errorCode.equals("E00000005")) {
							DlogBridge.getInstance(activity).customEvent("US02000025");
							errCode = ErrCode.SYSTEM_ERROR;
						} else if (errorCode.equals("E00000007")) {
							DlogBridge.getInstance(activity).customEvent("US02000026");
							errCode = ErrCode.REQUEST_EXPIRATION;
						} else if (errorCode.equals("E0000000C")) {
							DlogBridge.getInstance(activity).customEvent("US02000027");
							errCode = ErrCode.VALUE_DOES_NOT_EXIST;
						} else if (errorCode.equals("E0000000D")) {
							DlogBridge.getInstance(activity).customEvent("US02000028");
							errCode = ErrCode.VALUE_MISMATCH;
						} else if (errorCode.equals("E0000000E")) {
							DlogBridge.getInstance(activity).customEvent("US02000029");
							errCode = ErrCode.LD_DATA_ALREADY_EXISTS;
						} else if (errorCode.equals("E0000000F")) {
							DlogBridge.getInstance(activity).customEvent("US02000030");
							errCode = ErrCode.DATA_ALREADY_EXISTS;
						} else if(errorCode.equals("E00000011")) {
							errCode = ErrCode.LOGIN_USER_OR_PSW_ERROR;
						}
						callBackListerner.onFailure(errCode);
					}
				});
		authenticateRequest.setSignKeys(tokenKey, tokenSecret);
		authenticateRequest.send();
	}

	/**
	 * 
	 * 请求服务器获取一个新的accessToken
	 * 
	 */
	public final void requestAccessToken(final Activity activity, final CallBackListerner<AccessToken> callBackListerner) {
		final long requestTime = new Date().getTime();
		// oauthVerifier is read when this method is called, so authenticate must have succeeded
		// before this call.
		final AccessTokenRequest accessTokenRequest = AccessTokenRequest.create(oauthVerifier,
				new OnHttpResponseListener<AccessToken>() {
					@Override
					public void onSuccess(AccessToken t) {
						DlogBridge.getInstance(activity).customEvent("US02000031");
						DlogBridge.getInstance(activity).customEventWithLabel("US02000065", "" + (new Date().getTime() - requestTime));
						// The access token is only passed to the listener. tokenKey and
						// tokenSecret stay as they were, and later requests are signed with that
						// pair.
						callBackListerner.onSuccess(t);
					}

					@Override
					public void onFailure(String errorCode, String errMsg) {
						ErrCode errCode = ErrCode.UNKNOWN_ERROR;
						if (errorCode.equals("-1")) {
							DlogBridge.getInstance(activity).customEvent("US02000033");
							errCode = ErrCode.TIME_OUT;
						} else if (errorCode.equals("E00000001")) {
							DlogBridge.getInstance(activity).customEvent("US02000032");
							errCode = ErrCode.LOGIN_FAIL;
						} else if (errorCode.equals("E00000003")) {
							DlogBridge.getInstance(activity).customEvent("US02000034");
							errCode = ErrCode.PARAM_ERROR;
						} else if (errorCode.equals("E00000005")) {
							DlogBridge.getInstance(activity).customEvent("US02000035");
							errCode = ErrCode.SYSTEM_ERROR;
						} else if (errorCode.equals("E00000007")) {
							DlogBridge.getInstance(activity).customEvent("US02000036");
							errCode = ErrCode.REQUEST_EXPIRATION;
						} else if (errorCode.equals("E0000000C")) {
							DlogBridge.getInstance(activity).customEvent("US02000037");
							errCode = ErrCode.VALUE_DOES_NOT_EXIST;
						} else if (errorCode.equals("E0000000D")) {
							DlogBridge.getInstance(activity).customEvent("US02000038");
							errCode = ErrCode.VALUE_MISMATCH;
						} else if (errorCode.equals("E0000000E")) {
							DlogBridge.getInstance(activity).customEvent("US02000039");
							errCode = ErrCode.LD_DATA_ALREADY_EXISTS;
						} else if (errorCode.equals("E0000000F")) {
							DlogBridge.getInstance(activity).customEvent("US02000040");
							errCode = ErrCode.DATA_ALREADY_EXISTS;
						}
						callBackListerner.onFailure(errCode);
					}
				});
		accessTokenRequest.setSignKeys(tokenKey, tokenSecret);
		accessTokenRequest.send();
	}

	/**
	 *
	 * 获取openid
	 * 
	 */
	public final void requestOpenId(final Activity activity, final CallBackListerner<OpenId> callBackListerner) {
		final long requestTime = new Date().getTime();
		// playerId is read when this method is called. It is set only by requestAccountInfo's
		// success, so it is null before that.
		final OpenIdRequest openIdRequest = OpenIdRequest.create(playerId, new OnHttpResponseListener<OpenId>() {

			@Override
			public void onSuccess(OpenId t) {
				DlogBridge.getInstance(activity).customEvent("US02000051");
				DlogBridge.getInstance(activity).customEventWithLabel("US02000067", "" + (new Date().getTime() - requestTime));
				callBackListerner.onSuccess(t);
			}

			@Override
			public void onFailure(String errorCode, String errMsg) {
				ErrCode errCode = ErrCode.UNKNOWN_ERROR;
				if (errorCode.equals("-1")) {
					DlogBridge.getInstance(activity).customEvent("US02000053");
					errCode = ErrCode.TIME_OUT;
				} else if (errorCode.equals("E00000001")) {
					DlogBridge.getInstance(activity).customEvent("US02000052");
					errCode = ErrCode.LOGIN_FAIL;
				} else if (errorCode.equals("E00000003")) {
					DlogBridge.getInstance(activity).customEvent("US02000054");
					errCode = ErrCode.PARAM_ERROR;
				} else if (errorCode.equals("E00000005")) {
					DlogBridge.getInstance(activity).customEvent("US02000055");
					errCode = ErrCode.SYSTEM_ERROR;
				} else if (errorCode.equals("E00000007")) {
					DlogBridge.getInstance(activity).customEvent("US02000056");
					errCode = ErrCode.REQUEST_EXPIRATION;
				} else if (errorCode.equals("E0000000C")) {
					DlogBridge.getInstance(activity).customEvent("US02000057");
					errCode = ErrCode.VALUE_DOES_NOT_EXIST;
				} else if (errorCode.equals("E0000000D")) {
					DlogBridge.getInstance(activity).customEvent("US02000058");
					errCode = ErrCode.VALUE_MISMATCH;
				} else if (errorCode.equals("E0000000E")) {
					DlogBridge.getInstance(activity).customEvent("US02000059");
					errCode = ErrCode.LD_DATA_ALREADY_EXISTS;
				} else if (errorCode.equals("E0000000F")) {
					DlogBridge.getInstance(activity).customEvent("US02000060");
					errCode = ErrCode.DATA_ALREADY_EXISTS;
				}
				callBackListerner.onFailure(errCode);
			}
		});
		openIdRequest.setSignKeys(tokenKey, tokenSecret);
		openIdRequest.send();
	}

	/**
	 *
	 * 请求账号信息，并记录playerId
	 *
	 */
	public final void requestAccountInfo(final Activity activity, final CallBackListerner<AccountInfo> callBackListerner) {
		final long requestTime = new Date().getTime();
		AccountVerifyRequest accountVerifyRequest = AccountVerifyRequest.create(
				new OnHttpResponseListener<AccountInfo>() {
					@Override
					public void onSuccess(AccountInfo t) {
						DlogBridge.getInstance(activity).customEvent("US02000041");
						DlogBridge.getInstance(activity).customEventWithLabel("US02000066", "" + (new Date().getTime() - requestTime));
						// The player id is stored before the listener runs, so a following
						// requestOpenId can send it.
						playerId = t.getPlayer().getId();
						callBackListerner.onSuccess(t);
					}

					@Override
					public void onFailure(String errorCode, String errMsg) {
						ErrCode errCode = ErrCode.UNKNOWN_ERROR;
						if (errorCode.equals("-1")) {
							DlogBridge.getInstance(activity).customEvent("US02000043");
							errCode = ErrCode.TIME_OUT;
						} else if (errorCode.equals("E00000001")) {
							DlogBridge.getInstance(activity).customEvent("US02000042");
							errCode = ErrCode.LOGIN_FAIL;
						} else if (errorCode.equals("E00000003")) {
							DlogBridge.getInstance(activity).customEvent("US02000044");
							errCode = ErrCode.PARAM_ERROR;
						} else if (errorCode.equals("E00000005")) {
							DlogBridge.getInstance(activity).customEvent("US02000045");
							errCode = ErrCode.SYSTEM_ERROR;
						} else if (errorCode.equals("E00000007")) {
							DlogBridge.getInstance(activity).customEvent("US02000046");
							errCode = ErrCode.REQUEST_EXPIRATION;
						} else if (errorCode.equals("E0000000C")) {
							DlogBridge.getInstance(activity).customEvent("US02000047");
							errCode = ErrCode.VALUE_DOES_NOT_EXIST;
						} else if (errorCode.equals("E0000000D")) {
							DlogBridge.getInstance(activity).customEvent("US02000048");
							errCode = ErrCode.VALUE_MISMATCH;
						} else if (errorCode.equals("E0000000E")) {
							DlogBridge.getInstance(activity).customEvent("US02000049");
							errCode = ErrCode.LD_DATA_ALREADY_EXISTS;
						} else if (errorCode.equals("E0000000F")) {
							DlogBridge.getInstance(activity).customEvent("US02000050");
							errCode = ErrCode.DATA_ALREADY_EXISTS;
						}
						callBackListerner.onFailure(errCode);
					}
				});
		// This request is signed with the current token pair and sends no other input taken from
		// this object.
		accountVerifyRequest.setSignKeys(tokenKey, tokenSecret);
		accountVerifyRequest.send();
	}
}
