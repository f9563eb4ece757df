/*
 * Stand-in for the ad-tracking library (AdsTrackManager). It sends nothing: it records the device
 * id it is given and every open and register request with its game and player, for a test or a
 * start to read.
 */
package com.talvetro.tool.adtrack;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsTrackManager {
    /** One recorded request: "open" or "regist", its game and player, and the device id set at the time. */
    public static final class Request {
        public final String kind, gameId, playerId, udid;

        Request(String kind, String gameId, String playerId, String udid) {
            this.kind = kind;
            this.gameId = gameId;
            this.playerId = playerId;
            this.udid = udid;
        }
    }

    private static final AdsTrackManager INSTANCE = new AdsTrackManager();

    public volatile String udid;
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public static AdsTrackManager getInstance() {
        return INSTANCE;
    }

    public void setUdid(String id) {
        udid = id;
    }

    public void requestUrlForOpen(Activity activity, String appKey, String gameId, String playerId, String sdkVersion, String channelId) {
        requests.add(new Request("open", gameId, playerId, udid));
    }

    public void requestUrlForRegist(Activity activity, String appKey, String gameId, String playerId, String sdkVersion, String channelId) {
        requests.add(new Request("regist", gameId, playerId, udid));
    }
}
