/*
 * Runs the SDK login as a chain of asynchronous callbacks and commits the result. login() picks a
 * path from the stored login type: a saved Facebook or email token goes to fetchLoginInfo, and any
 * other type gets a request token and then Google, with a guest fallback through
 * authenticateAndFetchToken. Every path ends in one shared listener, which clears loginInProgress
 * and calls finishLogin. finishLogin saves the type and token pair in SharedPreferences, fills
 * SkynetCache, fires analytics events and hands a PlayerInfo to the caller. The timing fields on
 * the singleton are reset per login and filled in by the callbacks along the way.
 */
package com.ixlavik.mb.android.logic.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.common.utils.ResourceUtil;
import com.ixlavik.mb.android.common.utils.SharedPreferencesUtil;
import com.ixlavik.mb.android.logic.entity.AccessToken;
import com.ixlavik.mb.android.logic.entity.AccountInfo;
import com.ixlavik.mb.android.logic.entity.Authenticate;
import com.ixlavik.mb.android.logic.entity.LoginInfo;
import com.ixlavik.mb.android.logic.entity.OpenId;
import com.ixlavik.mb.android.logic.entity.PlayerInfo;
import com.ixlavik.mb.android.logic.entity.RequestToken;
import com.ixlavik.mb.android.logic.init.InitManager;
import com.ixlavik.mb.android.logic.listener.LoginCallBackListener;
import com.ixlavik.mb.android.logic.login.ThirdPartyLogin;
import com.ixlavik.mb.android.logic.plugin.PluginManager;
import com.ixlavik.mb.android.logic.thirdparty.AdvertisingBridge;
import com.ixlavik.mb.android.logic.thirdparty.AppsFlyerBridge;
import com.ixlavik.mb.android.logic.thirdparty.DlogBridge;
import com.ixlavik.mb.android.logic.thirdparty.FacebookEventBridge;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that runs the login flow and keeps the resulting LoginInfo in memory. A successful
 * login stores the login type and token pair, so the next login can resume from them.
 */
public class LoginManager {


    /**
     * Values written to key_last_login_type, set on AccountService and returned by getLoginType.
     * login() compares the stored value against these.
     */
    public static final int LOGIN_TYPE_FACEBOOK = 21;
    public static final int LOGIN_TYPE_EMAIL = 23;
    public static final int LOGIN_TYPE_GOOGLE = 20;
    public static final int LOGIN_TYPE_GUEST = 16;
    private static final String TAG = "LoginMannager";



    /**
     * Created lazily in getInstance, with a null check on both sides of a class lock.
     */
    private static LoginManager instance;
    /**
     * Set when a login starts and cleared before every final success or failure is reported. While
     * it is set, a further login call returns without calling back at all.
     */
    public boolean loginInProgress = false;
    /**
     * Timing fields, in milliseconds, reset at the start of each login.
     */
    private long totalLoginTime = 0;
    /**
     * Set when login() starts; finishLogin measures the total from it.
     */
    private long loginStartTime = 0;
    /**
     * The SDK share of the total, computed in finishLogin by subtracting the Google and
     * account-selection waits.
     */
    private long sdkLoginTime = 0;
    /**
     * Package-private so GoogleLoginCallback and SelectUserCallback can record their waits.
     * finishLogin then subtracts these waits from the total.
     */
    long googleAuthTime = 0;
    long selectUserTime = 0;

    private LoginManager() {
    }

    /**
     * All callers share one instance, so loginInProgress, loginInfo and the timing fields are
     * process-wide.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fails at once if init has not run. A stored Facebook or email login type retries the saved
     * token. Any other stored value, including -1, fetches a request token and tries Google. Token
     * and Google failures fall back to guest login.
     */
    public final void login(final Activity activity, final LoginCallBackListener callbackListener) {
        // Checked before the in-progress flag, so a call made before init reports failure without
        // setting loginInProgress.
        if (!InitManager.getInstance().isInitialized()) {
            Log.e(TAG, "please init sdk frist");
            callbackListener.onFailure(ErrCode.LOGIN_FAIL);
            return;
        }

        // The second caller's listener is dropped here; only the running attempt's listener is
        // ever called.
        if (loginInProgress) {
            return;
        } else {
            // Zeroing every timer here keeps a previous attempt's waits out of this login's sums.
            loginStartTime = new Date().getTime();
            totalLoginTime = 0;
            sdkLoginTime = 0;
            googleAuthTime = 0;
            selectUserTime = 0;
            loginInProgress = true;
        }
        // A fresh AccountService per attempt carries this attempt's login type and token pair.
        // Every callback below closes over it, and finishLogin reads the type and tokens from it.
        final AccountService accountService = new AccountService();

        DlogBridge.getInstance(activity).customEvent("US02000068");

        // Final listener shared by every branch, including the guest fallbacks. It clears
        // loginInProgress before reporting, so the caller may start a new login from inside its
        // own callback.
        final CallBackListerner loginCallBackListerner = new CallBackListerner<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                // The type is read when success arrives, so a guest fallback after a failed Google
                // or token step also shows the guest hint.
                if (accountService.getLoginType() == LOGIN_TYPE_GUEST) {
                    Toast.makeText(activity,
                            activity.getString(ResourceUtil.getResourceId(activity.getPackageName(), "string", "idreamskysdk_guest_login_hint")),
                            Toast.LENGTH_LONG).show();
                }
                loginInProgress = false;
                // needTiming is always true on this path, so every login through login() sends the
                // timing event.
                finishLogin(activity, true, accountService, info, callbackListener);
            }

            @Override
            public void onFailure(ErrCode errCode) {
                // These failure events are logged only for errors that reach this shared listener.
                DlogBridge.getInstance(activity).customEvent("US02000010");
                DlogBridge.getInstance(activity).customEvent("US02000070");
                loginInProgress = false;
                callbackListener.onFailure(errCode);
            }

        };

        // 1. 检查是否存在通过token登录的渠道（Facebook、邮箱）
        int loginType = getLastLoginType();
        // -1 (no stored login), guest and Google all take the request-token path.
        boolean hasTokenLogin = loginType == LOGIN_TYPE_FACEBOOK ||
                loginType == LOGIN_TYPE_EMAIL;
        if (!hasTokenLogin) {
            // If the request token fails, the error goes straight to the caller. There is no guest
            // fallback, and it bypasses loginCallBackListerner, so none of its failure events are
            // logged.
            accountService.requestRequestToken(activity, new CallBackListerner<RequestToken>() {
                @Override
                public void onSuccess(RequestToken requestToken) {
                    DlogBridge.getInstance(activity).customEvent("US02000001");
                    // Google is set as the type before the Google step starts; GoogleLoginCallback
                    // changes it to guest if that step fails.
                    accountService.setLoginType(LOGIN_TYPE_GOOGLE);
                    // Start of the Google wait. GoogleLoginCallback turns it into googleAuthTime.
                    final long googleAuthStartTime = new Date().getTime();

                    // The shared listener is handed on, so the Google, inspect and guest steps all
                    // end in the same loginInProgress reset.
                    ThirdPartyLogin.loginWithGoogle(activity, new GoogleLoginCallback(LoginManager.this,
                            googleAuthStartTime, activity, accountService, loginCallBackListerner));
                }

                @Override
                public void onFailure(ErrCode errCode) {
                    // Cleared here directly because this failure does not pass through
                    // loginCallBackListerner.
                    loginInProgress = false;
                    callbackListener.onFailure(errCode);
                }
            });
        } else {
            // One event per stored token type is logged before the saved token is tried.
            if (loginType == LOGIN_TYPE_FACEBOOK) {
                DlogBridge.getInstance(activity).customEvent("US02000003");
            }

            if (loginType == LOGIN_TYPE_EMAIL) {
                DlogBridge.getInstance(activity).customEvent("US02000004");
            }

            // The stored type is kept, so a successful token login is saved again as Facebook or
            // email.
            accountService.setLoginType(loginType);
            // Restores the pair saved by the previous finishLogin under access_token and
            // token_secret.
            accountService.setToken(SharedPreferencesUtil.getString("access_token"), SharedPreferencesUtil.getString("token_secret"));
            // TokenLoginCallback turns a token failure into a guest login rather than a reported
            // error.
            fetchLoginInfo(activity, accountService, new TokenLoginCallback(this, loginCallBackListerner, activity, accountService));
        }
    }


    /**
     * Same steps as the Google branch in login().
     */
    private void loginAsGoogle(final Activity activity, final AccountService accountService, final CallBackListerner loginCallBackListerner) {
        DlogBridge.getInstance(activity).customEvent("US02000001");
        accountService.setLoginType(LOGIN_TYPE_GOOGLE);
        final long googleAuthStartTime = new Date().getTime();
        ThirdPartyLogin.loginWithGoogle(activity, new GoogleLoginCallback(LoginManager.this,
                googleAuthStartTime, activity, accountService, loginCallBackListerner));
    }

    /**
     * Unlike login(), this leaves the login type in accountService untouched, so the caller has to
     * set it before calling.
     */
    private void loginWithToken(final Activity activity, final AccountService accountService, final CallBackListerner<LoginInfo> loginCallBackListerner) {
        accountService.setToken(SharedPreferencesUtil.getString("access_token"), SharedPreferencesUtil.getString("token_secret"));
        fetchLoginInfo(activity, accountService, new TokenLoginCallback(this, loginCallBackListerner, activity, accountService));
    }

    /**
     * Guest login passes no extra parameters to authenticate.
     */
    private void loginAsGuest(final Activity activity, final AccountService accountService, final CallBackListerner loginCallBackListerner) {
        // Setting the guest type first makes finishLogin save and report this login as guest.
        DlogBridge.getInstance(activity).customEvent("US02000002");
        accountService.setLoginType(LOGIN_TYPE_GUEST);
        authenticateAndFetchToken(activity, accountService, null, loginCallBackListerner);
    }


    /**
     * Chains authenticate, then access token, then account info and open id. map holds extra
     * parameters: null for guest, the user id for Google. Every failure is passed on unchanged.
     * The AccessToken argument is not read here; finishLogin reads the token pair back from
     * accountService.
     */
    public final void authenticateAndFetchToken(final Activity activity,
                                           final AccountService accountService,
                                           final Map<String, String> map,
                                           final CallBackListerner loginCallBackListerner) {
        accountService.authenticate(activity, map, new CallBackListerner<Authenticate>() {
            @Override
            public void onSuccess(Authenticate authenticate) {
                // Requested only after authenticate succeeds, so the two server steps always run
                // in this order.
                accountService.requestAccessToken(activity, new CallBackListerner<AccessToken>() {
                    @Override
                    public void onSuccess(AccessToken accessToken) {
                        // The caller's listener is passed through, so it receives the LoginInfo
                        // built by fetchLoginInfo.
                        fetchLoginInfo(activity, accountService, loginCallBackListerner);
                    }

                    @Override
                    public void onFailure(ErrCode errCode) {
                        loginCallBackListerner.onFailure(errCode);
                    }
                });
            }

            @Override
            public void onFailure(ErrCode errCode) {
                loginCallBackListerner.onFailure(errCode);
            }
        });
    }

    /**
     * The open id is requested only after account info succeeds. Success is reported only once
     * both are set on the LoginInfo.
     */
    public final void fetchLoginInfo(final Activity activity,
                                     final AccountService accountService,
                                     final CallBackListerner<LoginInfo> loginCallBackListerner) {
        accountService.requestAccountInfo(activity, new CallBackListerner<AccountInfo>() {
            @Override
            public void onSuccess(final AccountInfo accountInfo) {
                // Built once account info arrives. If the open id request then fails, this partly
                // filled object is dropped and only the error is reported.
                final LoginInfo loginInfo = new LoginInfo();
                loginInfo.setAccountInfo(accountInfo);
                accountService.requestOpenId(activity, new CallBackListerner<OpenId>() {
                    @Override
                    public void onSuccess(OpenId openId) {
                        loginInfo.setOpenId(openId);
                        loginCallBackListerner.onSuccess(loginInfo);
                    }

                    @Override
                    public void onFailure(ErrCode errCode) {
                        loginCallBackListerner.onFailure(errCode);
                    }
                });
            }

            @Override
            public void onFailure(ErrCode errCode) {
                loginCallBackListerner.onFailure(errCode);
            }
        });
    }

    /**
     * Commits a login. It stores LoginInfo, saves the type and tokens, fills SkynetCache, fires
     * registration events for new players and login events for everyone, logs timing, and then
     * hands PlayerInfo to the listener. It needs loginInfo to carry account info with a player and
     * an open id.
     */
    public final void finishLogin(final Activity activity,
                                  boolean needTiming,
                                  final AccountService accountService,
                                  LoginInfo loginInfo,
                                  final LoginCallBackListener listener) {

        // Replaces any earlier LoginInfo; from here on, isLoggedIn returns true and getLoginType
        // returns this attempt's type.
        this.loginInfo = loginInfo;
        this.loginInfo.setLoginState(true);
        // The type comes from accountService, so a guest fallback after a Google attempt is
        // committed as guest.
        this.loginInfo.setLoginType(accountService.getLoginType());

        //save last login type
        SharedPreferencesUtil.putInt("key_last_login_type", accountService.getLoginType());
        // Saved so the next login() can reuse them for Facebook and email types.
        saveTokens(accountService.getTokenKey(), accountService.getTokenSecret());

        SkynetCache.getInstance().setAccessToken(accountService.getTokenKey());
        SkynetCache.getInstance().setTokenSecret(accountService.getTokenSecret());
        SkynetCache.getInstance().setPlayerId(this.loginInfo.getAccountInfo().getPlayer().getId());
        SkynetCache.getInstance().setOpenId(this.loginInfo.getOpenId().getOpenid());

        // Registration events fire only for a player the server marks as new, and always before
        // the login events below.
        if (this.loginInfo.getAccountInfo().getPlayer().getIs_new_player()) {
            AppsFlyerBridge.getInstance(activity).onPlayerRegister();
            DlogBridge.getInstance(activity).onPlayerRegister(loginInfo.getDlogParam());

            // Only advertising registration is posted to the UI thread. The rest of this method
            // runs on the calling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    AdvertisingBridge.getInstance(activity).registerAdvertising(activity);
                }
            });

            // Used only for the registration event; any other type sends null.
            String loginWay = null;
            // Maps the type to the name sent with the registration event; for example,
            // LOGIN_TYPE_GOOGLE (20) gives "Google".
            switch (accountService.getLoginType()) {
                case LoginManager.LOGIN_TYPE_GUEST:
                    loginWay = "Guest";
                    break;
                case LoginManager.LOGIN_TYPE_GOOGLE:
                    loginWay = "Google";
                    break;
                case LoginManager.LOGIN_TYPE_EMAIL:
                    loginWay = "Email";
                    break;
                case LoginManager.LOGIN_TYPE_FACEBOOK:
                    loginWay = "Facebook";
                    break;
                default:
                    break;
            }
            FacebookEventBridge.getInstance(activity).logRegistration(loginWay);
        }

        // Login events fire for every committed login, new or returning.
        AppsFlyerBridge.getInstance(activity).onPlayerLogin();
        DlogBridge.getInstance(activity).onPlayerLogin(loginInfo.getDlogParam());

        if (needTiming) {
            // Example: finishing 25,000 ms after start, with an 8,000 ms Google wait and a 2,000
            // ms account selection, gives total 25,000, SDK 15,000 and bucket "20-30".
            totalLoginTime = new Date().getTime() - loginStartTime;
            sdkLoginTime = totalLoginTime - googleAuthTime - selectUserTime;

            String loginWay = null;
            // Only guest and Google keep the subtracted SDK time; every other type lands in
            // default.
            switch (accountService.getLoginType()) {
                case LoginManager.LOGIN_TYPE_GUEST:
                    loginWay = "Guest";
                    break;

                case LoginManager.LOGIN_TYPE_GOOGLE:
                    loginWay = "Google";
                    break;

                // Facebook and email are reported as "Token", with the whole total as SDK time. A
                // guest fallback after a Google attempt still has the Google wait subtracted.
                default:
                    sdkLoginTime = totalLoginTime;
                    loginWay = "Token";
                    break;
            }
            // Whole seconds, and each bucket excludes its lower bound. For example, 10,999 ms
            // gives "0-10", 11,000 ms gives "10-20" and 60,000 ms gives "50-60".
            long totalLoginSeconds = totalLoginTime / 1000;
            String costtime = null;
            if (totalLoginSeconds > 60) {
                costtime = ">60";
            } else if (totalLoginSeconds > 50) {
                costtime = "50-60";
            } else if (totalLoginSeconds > 40) {
                costtime = "40-50";
            } else if (totalLoginSeconds > 30) {
                costtime = "30-40";
            } else if (totalLoginSeconds > 20) {
                costtime = "20-30";
            } else if (totalLoginSeconds > 10) {
                costtime = "10-20";
            } else {
                costtime = "0-10";
            }
            // Sends the way, the bucket and the pair "total,sdk" in milliseconds, so the example
            // above sends "Google", "20-30" and "25000,15000".
            DlogBridge.getInstance(activity).customEventWithParams("US02000061", loginWay, costtime, totalLoginTime + "," + sdkLoginTime);
            DlogBridge.getInstance(activity).customEvent("US02000069");
            DlogBridge.getInstance(activity).customEvent("US02000009");
        }

        // The caller gets this PlayerInfo, not the LoginInfo: the open id, the session id and the
        // bound account types.
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setOpenid(this.loginInfo.getOpenId().getOpenid());
        playerInfo.setSessionid(this.loginInfo.getOpenId().getSessionid());
        playerInfo.setBindAccountTypes(this.loginInfo.getAccountInfo().getAccount());

        // Reported last, after every store and event, so the listener already sees the saved state
        // through isLoggedIn and getOpenId.
        listener.onSuccess(playerInfo);
    }


    /**
     * Also called with empty strings to clear the stored pair.
     */
    private static void saveTokens(String keyToken, String secretToken) {
        // Overwrites both keys every time, so a later login replaces the earlier pair.
        SharedPreferencesUtil.putString("access_token", keyToken);
        SharedPreferencesUtil.putString("token_secret", secretToken);
    }

    private void setLoginInfo(LoginInfo info) {
        this.loginInfo = info;
    }

    /**
     * -1 means no stored login; logout writes it back.
     */
    private static int getLastLoginType() {
        return SharedPreferencesUtil.getInt("key_last_login_type", -1);
    }

    /**
     * True only from a finishLogin until the next logout.
     */
    public final boolean isLoggedIn() {
        return (loginInfo != null && loginInfo.isLoginState());
    }

    /**
     * -1 when no one is logged in.
     */
    public final int getLoginType() {
        return loginInfo == null ? -1 : loginInfo.getLoginType();
    }

    /**
     * Set only by finishLogin and setLoginInfo, null until the first successful login and again
     * after logout.
     */
    LoginInfo loginInfo;

    /**
     * Signs out of the plugin that matches the stored type, then resets the type to -1, so the
     * next login() takes the request-token path.
     */
    public final void logout(Activity activity) {
        // Does nothing when no one is logged in, so the stored type and tokens stay as they were.
        if (isLoggedIn()) {
            loginInfo = null;
            clearTokens();

            // The stored type must be read here, before the reset below.
            if (SharedPreferencesUtil.getInt("key_last_login_type", -1) == LOGIN_TYPE_GOOGLE) {
                // Looks up the plugin named "google_login" and calls its logOut method with the
                // activity, matched by the parameter type Activity.
                Plugin plugin = PluginManager.getInstance(activity).getPlugin("google_login");
                PluginManager.getInstance().invokeMethod(plugin, "logOut", new Class[]{Activity.class}, new Object[]{activity});
            }else if (SharedPreferencesUtil.getInt("key_last_login_type", -1) == LOGIN_TYPE_FACEBOOK){
                // Same sign-out through the "facebook_bind" plugin; email and guest logins have no
                // plugin to sign out of.
                Plugin plugin = PluginManager.getInstance(activity).getPlugin("facebook_bind");
                PluginManager.getInstance().invokeMethod(plugin, "logOut", new Class[]{Activity.class}, new Object[]{activity});
            }
            SharedPreferencesUtil.putInt("key_last_login_type", -1);
        }
    }

    private void clearTokens() {
        saveTokens("", "");
    }

    /**
     * Empty string before any login.
     */
    public final String getOpenId() {
        return (loginInfo == null) ? "" : loginInfo.getOpenId().getOpenid();
    }

    /**
     * Looks for the literal "facebook" among the bound account types.
     */
    public final boolean isFacebookBound() {
        // When logged out this is an empty array, so the loop does not run and the result is
        // false.
        String[] accountTypes = loginInfo == null ? new String[0] : loginInfo.getAccountInfo().getAccount();

        boolean result = false;

        for (String type : accountTypes) {
            if (type.equals("facebook")) {
                result = true;
                break;
            }
        }

        return result;
    }

    public final String getFaceBookToken() {
        // Returns "" both when logged out and when the stored token is null or empty, never null.
        return (loginInfo == null) ? "" : (TextUtils.isEmpty(loginInfo.getFaceBookToken())) ? "" : loginInfo.getFaceBookToken();
    }

    public final Map<String, String> getDlogParam() {
        // When logged out, a new empty map is returned on each call, never null.
        return loginInfo == null ? new HashMap<String, String>() : loginInfo.getDlogParam();
    }

    public final String getPlayerId() {
        // Empty when not logged in or when the player id is empty.
        return loginInfo == null ? "" : TextUtils.isEmpty(loginInfo.getAccountInfo().getPlayer().getId()) ? "" : loginInfo.getAccountInfo().getPlayer().getId();
    }
}
