/*
 * Runs the account-switch login for Google, Facebook and email. login wraps the caller's listener
 * so that success and failure reported through it also fire a DlogBridge event, then gathers the
 * account identity for the chosen type: a Google or Facebook sign-in, or checked email
 * credentials. verifyAccount asks the account/inspect endpoint whether a player is already bound
 * to that identity, showing a confirmation dialog when one is not. requestTokenFlow then obtains a
 * request token through AccountService and hands the same data map to LoginManager to authenticate
 * and finish the login. One AccountService is created per login call and carries the login type
 * through every later step.
 */
package com.ixlavik.mb.android.logic.account;

import android.app.Activity;
import android.text.TextUtils;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.net.listener.OnHttpResponseListener;
import com.ixlavik.mb.android.common.utils.ResourceUtil;
import com.ixlavik.mb.android.common.utils.StringValidator;
import com.ixlavik.mb.android.logic.config.LoginType;
import com.ixlavik.mb.android.logic.entity.Inspect;
import com.ixlavik.mb.android.logic.entity.LoginInfo;
import com.ixlavik.mb.android.logic.entity.PlayerInfo;
import com.ixlavik.mb.android.logic.entity.RequestToken;
import com.ixlavik.mb.android.logic.listener.LoginCallBackListener;
import com.ixlavik.mb.android.logic.login.DialogHelper;
import com.ixlavik.mb.android.logic.login.ThirdPartyLogin;
import com.ixlavik.mb.android.logic.request.InspectRequest;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;

import java.util.HashMap;
import java.util.Map;

public class SwitchManager {

	private static final String TAG = "SwitchManager";

	/**
	 * Lazily created shared instance, set once by getInstance.
	 */
	private static SwitchManager instance = null;

	private SwitchManager() {
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null outside it from
	 * each building an instance.
	 */
	public static SwitchManager getInstance() {
		if (instance == null) {
			synchronized (SwitchManager.class) {
				if (instance == null) {
					instance = new SwitchManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Only the three listed codes map to a LoginType; any other leaves type null, and login
	 * switches on it, so callers must pass one of these three.
	 */
	private void loginByCode(Activity activity, int loginType, Map<String, String> dataMap,
							LoginCallBackListener loginCallBackListener) {
		LoginType type = null;
		switch (loginType) {
		case LoginManager.LOGIN_TYPE_FACEBOOK:
			type = LoginType.FACEBOOK;
			break;
		case LoginManager.LOGIN_TYPE_EMAIL:
			type = LoginType.EMAIL;
			break;
		case LoginManager.LOGIN_TYPE_GOOGLE:
			type = LoginType.GOOGLE;
			break;
		}
		login(activity, type, dataMap, loginCallBackListener);
	}

	/**
	 * Preconditions: type must be non-null. For EMAIL, dataMap must be non-null and hold
	 * login_name and login_password. For GOOGLE, dataMap may be null, which starts a Google
	 * sign-in, or may carry the id under "userId". FACEBOOK ignores dataMap and builds its own.
	 */
	public final void login(Activity activity, LoginType type, Map<String, String> dataMap,
							final LoginCallBackListener loginCallBackListener) {

		// Wraps the caller's listener so each result passed through it logs a success or failure
		// event before being forwarded.
		final LoginCallBackListener managerListener = new LoginCallBackListener() {

			@Override
			public void onSuccess(PlayerInfo entity) {
				DlogBridge.getInstance(activity).customEvent("US02000204");
				loginCallBackListener.onSuccess(entity);
			}

			@Override
			public void onFailure(ErrCode errCode) {
				DlogBridge.getInstance(activity).customEvent("US02000205");
				loginCallBackListener.onFailure(errCode);
			}
		};
		// Shared by every callback below; its login type decides which keys verifyAccount reads
		// and what login_type the inspect request sends.
		final AccountService accountService = new AccountService();
		switch (type) {
		case GOOGLE:
			DlogBridge.getInstance(activity).customEvent("US02000201");
			accountService.setLoginType(LoginManager.LOGIN_TYPE_GOOGLE);

			// A supplied map skips the Google sign-in, so it must already hold the id under
			// "userId", the key verifyAccount reads for Google.
			if (dataMap != null) {
				verifyAccount(activity, accountService, dataMap, managerListener);
				break;
			}

			ThirdPartyLogin.loginWithGoogle(activity, new CallBackListerner<String>() {

				@Override
				public void onSuccess(final String userId) {

					// The id goes under "userId" because that is the key verifyAccount reads when
					// the login type is Google.
					verifyAccount(activity, accountService, new HashMap<String, String>(){{
						put("userId", userId);
					}}, managerListener);

				}

				@Override
				public void onFailure(ErrCode errCode) {
					// The wrapper logs its own failure event as well, so a failed Google sign-in
					// produces two events before the caller hears of it.
					DlogBridge.getInstance(activity).customEvent("US02000206");
					managerListener.onFailure(errCode);
				}
			});

			break;
		case FACEBOOK:
			DlogBridge.getInstance(activity).customEvent("US02000202");
			accountService.setLoginType(LoginManager.LOGIN_TYPE_FACEBOOK);
			ThirdPartyLogin.bindFacebook(activity, new CallBackListerner<String[]>() {

				@Override
				public void onSuccess(String[] entity) {
					// expects the user id followed by the access token
					if (entity != null && entity.length == 2) {
						// verifyAccount reads the id from "userid". AuthenticateRequest and
						// SnsAccountRequest read "access_token" when their login type is 21.
						Map<String, String> data = new HashMap<String, String>();
						data.put("login_type", "21");
						data.put("userid", entity[0]);
						data.put("access_token", entity[1]);
						verifyAccount(activity, accountService, data, managerListener);
					}
				}

				@Override
				public void onFailure(ErrCode e) {
					// As with Google, this event is followed by the wrapper's failure event.
					DlogBridge.getInstance(activity).customEvent("US02000207");
					managerListener.onFailure(e);
				}
			});
			break;

		case EMAIL:
			DlogBridge.getInstance(activity).customEvent("US02000203");
			accountService.setLoginType(LoginManager.LOGIN_TYPE_EMAIL);
			// The name is checked before the password, so bad values in both fields report only
			// BIND_EMAIL_NAME_ERROR. Both failures log the same event before the wrapper's failure
			// event.
			if (!StringValidator.isValidLoginName(dataMap.get("login_name"))) {
				DlogBridge.getInstance(activity).customEvent("US02000208");
				managerListener.onFailure(ErrCode.BIND_EMAIL_NAME_ERROR);
				break;
			}
			if (!StringValidator.isValidPassword(dataMap.get("login_password"))) {
				DlogBridge.getInstance(activity).customEvent("US02000208");
				managerListener.onFailure(ErrCode.BIND_EMAIL_PASSWORD_ERROR);
				break;
			}
			verifyAccount(activity, accountService, dataMap, managerListener);
			break;
		}
	}

	/**
	 * Picks the identity key that matches the login type, then asks the server whether a player
	 * exists for it. It continues to requestTokenFlow directly or after user confirmation, and
	 * otherwise ends with a failure on loginCallBackListener.
	 */
	private void verifyAccount(final Activity activity, final AccountService accountService,
			final Map<String, String> dataMap, final LoginCallBackListener loginCallBackListener) {
		// The hint string is looked up by resource name at runtime. Only occurrences of "Facebook"
		// in it are replaced, as a regex pattern, so for a Facebook login the text is used
		// unchanged.
		String msg = activity.getString(ResourceUtil.getResourceId(activity.getPackageName(), "string",
				"idreamskysdk_switch_new_account_hint"));
		// Stays empty for a login type other than the three handled, and the inspect request then
		// sends an empty userId.
		String userId = "";
		switch (accountService.getLoginType()) {
		case LoginManager.LOGIN_TYPE_EMAIL:
			userId = dataMap.get("login_name");
			msg = msg.replaceAll("Facebook", "Email");
			break;
		case LoginManager.LOGIN_TYPE_FACEBOOK:
			userId = dataMap.get("userid");
			break;
		case LoginManager.LOGIN_TYPE_GOOGLE:
			userId = dataMap.get("userId");
			msg = msg.replaceAll("Facebook", "Google");
			break;
		}
		final String finalName = userId;
		final String finalMsg = msg;
		// login_type is sent as the decimal string of the AccountService login type, and userId as
		// the value read from dataMap above.
		InspectRequest.create(new HashMap<String, String>(){{
			put("login_type", String.valueOf(accountService.getLoginType()));
			put("userId", finalName);
		}}, new OnHttpResponseListener<Inspect>() {
			@Override
			public void onSuccess(Inspect data) {
				// no player bound yet: email fails, third-party accounts ask for confirmation first
				if (TextUtils.isEmpty(data.getPlayerId())) {
					if (accountService.getLoginType() == LoginManager.LOGIN_TYPE_EMAIL) {
						DlogBridge.getInstance(activity).customEvent("US02000209");
						loginCallBackListener.onFailure(ErrCode.USER_DOES_NOT_EXIST);
					} else {
						if (accountService.getLoginType() == LoginManager.LOGIN_TYPE_FACEBOOK) {
							DlogBridge.getInstance(activity).customEvent("US02000210");
						} else if (accountService.getLoginType() == LoginManager.LOGIN_TYPE_GOOGLE) {
							DlogBridge.getInstance(activity).customEvent("US02000211");
						};
						// Confirming continues the login with the same data. Dismissing or
						// declining ends it with LOGIN_FAIL, whatever code the dialog reported.
						DialogHelper.showConfirmDialog(activity, finalMsg, new CallBackListerner<Object>() {
							@Override
							public void onSuccess(Object entity) {
								requestTokenFlow(activity, accountService, dataMap, loginCallBackListener);
							}

							@Override
							public void onFailure(ErrCode errCode) {
								loginCallBackListener.onFailure(ErrCode.LOGIN_FAIL);
							}
						});
					}
				} else {
					// An existing player skips the dialog and goes straight on to token exchange.
					requestTokenFlow(activity, accountService, dataMap, loginCallBackListener);
				}
			}

			// The server code and message are dropped; the caller only ever sees
			// SERVER_RETURN_ERROR here.
			@Override
			public void onFailure(String errorCode, String errorMsg) {
				loginCallBackListener.onFailure(ErrCode.SERVER_RETURN_ERROR);
			}
		}).send();
	}

	/**
	 * Two asynchronous steps in order: first a request token from AccountService, then
	 * LoginManager authenticates with the same dataMap and completes the login. A failure at
	 * either step is passed to the listener unchanged and stops the chain.
	 */
	private void requestTokenFlow(final Activity contextActivity, final AccountService accountService,
			final Map<String, String> dataMap, final LoginCallBackListener loginCallBackListener) {
		accountService.requestRequestToken(contextActivity, new CallBackListerner<RequestToken>() {

			@Override
			public void onSuccess(RequestToken entity) {
				LoginManager.getInstance().authenticateAndFetchToken(contextActivity, accountService, dataMap,
						new CallBackListerner<LoginInfo>() {
							@Override
							public void onSuccess(LoginInfo loginInfo) {
								// The same AccountService, still carrying the login type, is
								// handed on so LoginManager can finish the login for that account
								// type.
								LoginManager.getInstance().finishLogin(contextActivity, false, accountService, loginInfo,
										loginCallBackListener);
							}

							@Override
							public void onFailure(ErrCode errCode) {
								loginCallBackListener.onFailure(errCode);
							}
						});
			}

			@Override
			public void onFailure(ErrCode errCode) {
				loginCallBackListener.onFailure(errCode);
			}
		});
	}

}
