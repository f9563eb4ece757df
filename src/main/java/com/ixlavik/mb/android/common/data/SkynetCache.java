/*
 * Process-wide store that, once init has run, holds a prebuilt user-agent string, two device ids
 * and login values such as access token, token secret, player id and open id. init builds the user
 * agent from OS, config, app and device details, so ResourceLoader must have loaded the configs
 * first or their values appear as "null". getInstance throws until init has run. Later init calls
 * return the first instance and ignore their arguments. All setters and getters share one
 * unsynchronized HashMap, and getters return null for anything never set.
 */
package com.ixlavik.mb.android.common.data;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.utils.DeviceUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public final class SkynetCache {
    public static final String KEY_PLAYER_ID = "key_player_id";
    public static final String KEY_TOKEN_SECRET = "token_secret";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_UDID = "udid";
    private static final String KEY_NUDID = "nudid";
    public static final String KEY_USER_AGENT = "user_agent";
    public static final String KEY_OPEN_ID = "key_open_id";

    private static final String TAG = "SkynetCache";

    private static SkynetCache instance;

    /**
     * Zero-length array used only as the monitor for init.
     */
    private static final byte[] LOCK = new byte[0];

    private HashMap<String, Object> values = new HashMap();

    private Application application;

    /**
     * The user agent is built once here, so it is not rebuilt when the network or locale changes
     * later.
     */
    private SkynetCache(Application application, String udid, String nudid) {
        super();
        this.application = application;
        this.buildUserAgent(this.getApplication(), udid, nudid);
    }

    public static SkynetCache getInstance() {
        if (instance == null) {
            // Thrown whenever init has not yet created the instance.
            throw new RuntimeException("get(Context) never called");
        }

        return instance;
    }

    public static SkynetCache init(Application application, String udid, String nudid) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SkynetCache(application, udid, nudid);
                }
            }
        }

        return instance;
    }

    public final Context getApplication() {
        return this.application;
    }

    /**
     * Builds a string of the form SkyNet/2.0(key:value;key:value;...;encoded:true) and stores it
     * with both ids. The string's udid field takes the nudid argument; udid is only stored in the
     * map.
     */
    private void buildUserAgent(Context context, String udid, String nudid) {
        StringBuilder ua = new StringBuilder(256);
        ua.append("SkyNet/")
          .append("2.0(")
          .append("android:")
          .append(Build.VERSION.RELEASE)
          .append(";channel:")
          .append(SdkConfig.getInstance().getChannelId())
          .append(";udid:")
          .append(nudid)
          .append(";app_version:")
          .append(DeviceUtils.getAppVersionName(context))
          .append(";package:")
          .append(context.getPackageName())
          .append(";sdk_version:")
          .append(SdkConfig.getInstance().getSdkVersion())
          .append(";game_version:")
          .append(GameConfig.getInstance().getGameVersion())
          .append(";sim_type:");
        // Stays -1 when the phone-state permission is missing, the SIM is not ready, the
        // subscriber id is empty, or no listed code matches.
        int simType = -1;

        // carrier from the subscriber id prefix: 1 China Mobile, 2 China Unicom, 3 China Telecom
        if (DeviceUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            int simState = (Integer) DeviceUtils.callTelephony("getSimState", context);
            if (simState == TelephonyManager.SIM_STATE_READY) {
                String operator = (String) DeviceUtils.callTelephony("getSubscriberId", context);
                if (!TextUtils.isEmpty(operator)) {
                    // contains matches a code anywhere in the subscriber id, not only at its
                    // start.
                    if (operator.contains("46000") || operator.contains("46002") || operator.contains("46007")) {
                        simType = 1;
                    } else if (operator.contains("46001") || operator.contains("46006")) {
                        simType = 2;
                    } else if (operator.contains("46003") || operator.contains("46005")) {
                        simType = 3;
                    }
                }
            }
        }
        ua.append(simType)
          .append(";platform:1");

        String networkProvider;

        // Without the network-state permission the type is reported as "unknown" and
        // ConnectivityManager is not queried.
        if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            networkProvider = "unknown";
        } else {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null) {
                networkProvider = "unknown";
            } else {
                int networkProviderType = networkInfo.getType();
                if (networkProviderType == ConnectivityManager.TYPE_MOBILE) {
                    // For mobile networks the extra info is cut to at most 10 characters, e.g.
                    // "abcdefghijkl" becomes "abcdefghij".
                    networkProvider = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo();
                    if (TextUtils.isEmpty(networkProvider)) {
                        networkProvider = "unknown";
                    } else if (networkProvider.length() > 10) {
                        networkProvider = networkProvider.substring(0, 10);
                    }
                } else {
                    // Any active network that is not mobile is reported as "wifi".
                    networkProvider = "wifi";
                }
            }
        }
        ua.append(";network_type:")
          .append(networkProvider)
          .append(";imei:")
          .append(DeviceUtils.getDeviceIdOrMac(context))
          .append(";device_brand:")
          .append(Build.BRAND)
          .append(";device_model:")
          .append(Build.MODEL)
          .append(";resolution:")
          .append(DeviceUtils.getScreenSize(context))
          .append(";lang:");

        // Chinese maps to zh_CN when the country is CN and to zh_TW otherwise, English maps to
        // en_US, and every other language falls back to zh_CN.
        String lang = "zh_CN";
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String language = locale.getLanguage();
        if (Locale.CHINESE.getLanguage().equals(language)) {
            lang = Locale.CHINA.getCountry().equals(country) ? "zh_CN" : "zh_TW";
        } else if (Locale.ENGLISH.getLanguage().equals(language)) {
            lang = "en_US";
        }
        ua.append(lang).append(";cpu_freq:")
          .append(DeviceUtils.getCpuMaxFreq())
          .append(";")
          .append("game_name:")
          .append(URLEncoder.encode(DeviceUtils.getAppName(context)))
          .append(";encoded:true")
          .append(")")
        ;
        // Logged only when ApiConfig.DEBUG is set; the string includes device identifiers.
        if (ApiConfig.DEBUG) {
            Log.i(TAG, "User-Agent:" + ua.toString());
        }

        this.values.put(KEY_UDID, udid);
        this.values.put(KEY_NUDID, nudid);
        this.values.put(KEY_USER_AGENT, ua.toString());
    }

    public final String getUserAgent() {
        return (String) this.values.get(KEY_USER_AGENT);
    }

    /**
     * These login values are held in memory only and are lost when the process ends.
     */
    public final void setAccessToken(String accessToken) {
        this.values.put(KEY_ACCESS_TOKEN, accessToken);
    }

    public final void setTokenSecret(String tokenSecret) {
        this.values.put(KEY_TOKEN_SECRET, tokenSecret);
    }

    public final void setPlayerId(String playerId) {
        this.values.put(KEY_PLAYER_ID, playerId);
    }

    public final void setOpenId(String openId) {
        this.values.put(KEY_OPEN_ID, openId);
    }

    public final String getAccessToken() {
        return (String) this.values.get(KEY_ACCESS_TOKEN);
    }

    public final String getTokenSecret() {
        return (String) this.values.get(KEY_TOKEN_SECRET);
    }

    public final String getPlayerId() {
        return (String) this.values.get(KEY_PLAYER_ID);
    }

    public final String getOpenId() {
        return (String) this.values.get(KEY_OPEN_ID);
    }

    public final String getUdid() {
        return (String) this.values.get(KEY_UDID);
    }

    public final String getNudid() {
        return (String) this.values.get(KEY_NUDID);
    }
}
