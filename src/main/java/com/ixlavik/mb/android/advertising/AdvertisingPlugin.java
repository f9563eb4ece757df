/*
 * Reports app-open and registration events to AdsTrackManager through one shared instance. Each
 * report first sets the tracker's device id from SkynetCache, then sends the app key, game id, SDK
 * version and channel id read from the config singletons. Registration also sends the player id
 * and is skipped when that or the game id is empty; the open report passes an empty string in that
 * position.
 */
package com.ixlavik.mb.android.advertising;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.tool.adtrack.AdsTrackManager;
import com.ixlavik.mb.android.common.data.AppConfig;
import com.ixlavik.mb.android.common.data.GameConfig;
import com.ixlavik.mb.android.common.data.SdkConfig;
import com.ixlavik.mb.android.common.data.SkynetCache;
import com.ixlavik.mb.android.common.plugin.Plugin;

/**
 * 广告对接类
 */
public class AdvertisingPlugin extends Plugin {
    private static volatile AdvertisingPlugin INSTANCE = null;
    private String TAG = AdvertisingPlugin.class.getSimpleName();

    /**
     * 获取实例的方法
     */
    public static AdvertisingPlugin getInstance() {
        // The second null check under the lock stops two threads that both saw null from each
        // creating an instance.
        if (INSTANCE == null) {
            synchronized (AdvertisingPlugin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AdvertisingPlugin();
                }
            }
        }
        return INSTANCE;
    }


    @Override
    public synchronized void init(Activity parent) {
        super.init(parent);
    }

    /**
     * 启动类
     */
    public void AdvertisingOpen(Activity activity) {
        if (activity == null) {
            Log.d(TAG, "AdvertisingOpen: activity is null");
            return;
        }
        AdsTrackManager.getInstance().setUdid(SkynetCache.getInstance().getNudid());
        AdsTrackManager.getInstance().requestUrlForOpen(activity, AppConfig.getInstance().getAppKey(), GameConfig.getInstance().getGameId(), "", SdkConfig.getInstance().getSdkVersion(), SdkConfig.getInstance().getChannelId());

    }

    /**
     * 注册类
     */

    public void AdvertisingRegist(Activity activity) {
        if (activity == null) {
            Log.d(TAG, "AdvertisingRegist: activity is null");
            return;
        }
        String gameId = GameConfig.getInstance().getGameId();
        String playerId = SkynetCache.getInstance().getPlayerId();
        // Unlike the open report, registration needs both ids; if either is null or empty, only a
        // log line is written and no request is made.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(playerId)) {
            Log.d(TAG, "AdvertisingRegist: gameid or playerid is null");
            return;
        }
        AdsTrackManager.getInstance().setUdid(SkynetCache.getInstance().getNudid());
        AdsTrackManager.getInstance().requestUrlForRegist(activity, AppConfig.getInstance().getAppKey(), gameId, playerId, SdkConfig.getInstance().getSdkVersion(), SdkConfig.getInstance().getChannelId());

    }
}
