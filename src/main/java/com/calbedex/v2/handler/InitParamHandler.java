/*
 * Stores the SDK identifiers in package-visible static fields that AssembleHandler reads directly
 * for each report. init overwrites all five at once, while gameUid is set on its own and init
 * leaves it unchanged.
 */
package com.calbedex.v2.handler;

import android.content.Context;

/**
 * Keeps the identifiers given to initApi, and the game uid, for the common part of every report.
 */
public class InitParamHandler {
	static String appId;
	static String appKey;
	static String channelId;
	static String deviceId;
	static String sdkVersion;
	static String gameUid;

	public static void init(Context context, String appId, String appKey, String channelID, String deviceId, String sdkVersion) {
		InitParamHandler.appId = appId;
		InitParamHandler.appKey = appKey;
		// The channelID parameter goes into channelId, the name AssembleHandler reads.
		InitParamHandler.channelId = channelID;
		InitParamHandler.deviceId = deviceId;
		InitParamHandler.sdkVersion = sdkVersion;
	}

	public static void setGameUid(String uid) {
		gameUid = uid;
	}
}
