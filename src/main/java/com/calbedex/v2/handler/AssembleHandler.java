/*
 * Builds one LinkedHashMap per event type, keyed by the names used in the report body. Every map
 * starts from getCommonMap, which reads the static identifiers in InitParamHandler at call time,
 * and then adds the fields it gets from the event handler's getValue. This class only reads
 * handler values, so setValue must run before the matching get...Map call. The handler keeps the
 * last value set, so building a second map without a new setValue repeats the same fields.
 */
package com.calbedex.v2.handler;

import android.os.Build;

import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.RequestVo;
import com.calbedex.v2.vo.RoundVo;

import java.util.LinkedHashMap;

/**
 * Builds the ordered data of one report: the event name, the values kept by InitParamHandler and
 * the report time, then the values of the entity its handler keeps. An entity that was never set
 * adds nothing.
 */
public class AssembleHandler {

	/**
	 * A new map is built for each report, so eventTime is the time the map was built, in epoch
	 * milliseconds, not the time setValue was called.
	 */
	private static LinkedHashMap<String, Object> getCommonMap(String eventName) {
		LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
		dataMap.put("eventName", eventName);
		// These are whatever InitParamHandler holds at this moment. Before InitParamHandler.init
		// they are null, and isEmptyHandler.DeviceStartIsEmpty then rejects the map.
		dataMap.put("appId", InitParamHandler.appId);
		dataMap.put("appKey", InitParamHandler.appKey);
		dataMap.put("channelId", InitParamHandler.channelId);
		dataMap.put("deviceId", InitParamHandler.deviceId);
		dataMap.put("sdkVersion", InitParamHandler.sdkVersion);
		// gameUid stays null until setGameUid is called. None of the isEmptyHandler checks
		// requires it.
		dataMap.put("gameUid", InitParamHandler.gameUid);
		dataMap.put("eventTime", System.currentTimeMillis());
		return dataMap;
	}

	/**
	 * Used by the four events whose value is a RequestVo. A null entity leaves out the three id
	 * keys, and the login and logout checks then fail on vUsersid, the first key they look up.
	 */
	private static LinkedHashMap<String, Object> getRequestMap(String eventName, RequestVo entity) {
		LinkedHashMap<String, Object> dataMap = getCommonMap(eventName);
		if (entity != null) {
			dataMap.put("vUsersid", entity.getvUsersid());
			dataMap.put("vOpenId", entity.getvOpenId());
			dataMap.put("vGameId", entity.getvGameId());
		}
		return dataMap;
	}

	public static LinkedHashMap<String, Object> getDeviceStartMap() {
		LinkedHashMap<String, Object> dataMap = getCommonMap("DeviceStart");
		// Both values are read again on each call. RELEASE is the Android version text and MODEL
		// the device model name.
		dataMap.put("osVersion", Build.VERSION.RELEASE);
		dataMap.put("deviceModel", Build.MODEL);
		return dataMap;
	}

	public static LinkedHashMap<String, Object> getPlayerRegisterMap() {
		return getRequestMap("PlayerRegister", PlayerRegisterHandler.getValue());
	}

	public static LinkedHashMap<String, Object> getPlayerLoginMap() {
		return getRequestMap("PlayerLogin", PlayerLoginHandler.getValue());
	}

	public static LinkedHashMap<String, Object> getPlayerLogoutMap() {
		return getRequestMap("PlayerLogout", PlayerLogoutHandler.getValue());
	}

	public static LinkedHashMap<String, Object> getEnterCompletedFlowMap() {
		return getRequestMap("EnterCompletedFlow", EnterCompletedFlowHandler.getValue());
	}

	public static LinkedHashMap<String, Object> getMoneyFlowMap() {
		LinkedHashMap<String, Object> dataMap = getCommonMap("MoneyFlow");
		MoneyVo entity = MoneyFlowHandler.getValue();
		if (entity != null) {
			// The int fields are boxed into the map, so a field never set on the MoneyVo is
			// reported as 0 rather than left out.
			dataMap.put("AfterMoney", entity.getAfterMoney());
			dataMap.put("iMoney", entity.getiMoney());
			dataMap.put("Reason", entity.getReason());
			dataMap.put("AddOrReduce", entity.getAddOrReduce());
			dataMap.put("iMoneyType", entity.getiMoneyType());
			dataMap.put("Level", entity.getLevel());
			dataMap.put("ExtStr1", entity.getExtStr1());
		}
		return dataMap;
	}

	public static LinkedHashMap<String, Object> getItemFlowMap() {
		LinkedHashMap<String, Object> dataMap = getCommonMap("ItemFlow");
		ItemVo entity = ItemFlowHandler.getValue();
		if (entity != null) {
			dataMap.put("iGoodsType", entity.getiGoodsType());
			dataMap.put("iGoodsId", entity.getiGoodsId());
			dataMap.put("AfterCount", entity.getAfterCount());
			dataMap.put("Count", entity.getCount());
			dataMap.put("Reason", entity.getReason());
			dataMap.put("AddOrReduce", entity.getAddOrReduce());
		}
		return dataMap;
	}

	public static LinkedHashMap<String, Object> getItemMoneyFlowMap() {
		LinkedHashMap<String, Object> dataMap = getCommonMap("ItemMoneyFlow");
		ItemMoneyVo entity = ItemMoneyFlowHandler.getValue();
		if (entity != null) {
			dataMap.put("iGoodsType", entity.getiGoodsType());
			dataMap.put("iGoodsId", entity.getiGoodsId());
			dataMap.put("Count", entity.getCount());
			dataMap.put("iMoney", entity.getiMoney());
			dataMap.put("Level", entity.getLevel());
			dataMap.put("iMoneyType", entity.getiMoneyType());
		}
		return dataMap;
	}

	public static LinkedHashMap<String, Object> getPlayerExpFlowMap() {
		// No entity fields are added, so the map holds only the eight common keys, from eventName
		// through eventTime.
		return getCommonMap("PlayerExpFlow");
	}

	public static LinkedHashMap<String, Object> getSnsFlowMap() {
		// Like PlayerExpFlow, only the common keys.
		return getCommonMap("SnsFlow");
	}

	public static LinkedHashMap<String, Object> getRoundFlowMap() {
		LinkedHashMap<String, Object> dataMap = getCommonMap("RoundFlow");
		// The eight round fields are added only when RoundFlowHandler holds a value.
		RoundVo entity = RoundFlowHandler.getValue();
		if (entity != null) {
			dataMap.put("BattleID", entity.getBattleID());
			dataMap.put("BattleType", entity.getBattleType());
			dataMap.put("RoundScore", entity.getRoundScore());
			dataMap.put("RoundTime", entity.getRoundTime());
			dataMap.put("Result", entity.getResult());
			dataMap.put("Rank", entity.getRank());
			dataMap.put("Gold", entity.getGold());
			dataMap.put("ExtStr1", entity.getExtStr1());
		}
		return dataMap;
	}

	public static LinkedHashMap<String, Object> getRoleFlowMap() {
		// Like PlayerExpFlow, only the common keys.
		return getCommonMap("RoleFlow");
	}

	public static LinkedHashMap<String, Object> getCustomEventFlowMap() {
		LinkedHashMap<String, Object> dataMap = getCommonMap("CustomEventFlow");
		CustomEventVo entity = CustomEventFlowHandler.getValue();
		if (entity != null) {
			// Null strings on the CustomEventVo are still put, so the key exists in the map with a
			// null value.
			dataMap.put("EventId", entity.getEventId());
			dataMap.put("EventParam", entity.getEventParam());
			dataMap.put("EventParamValue", entity.getEventParamValue());
			dataMap.put("ExtStr1", entity.getExtStr1());
		}
		return dataMap;
	}

	public static LinkedHashMap<String, Object> getLoadingCompletedMap() {
		LinkedHashMap<String, Object> dataMap = getCommonMap("LoadingCompleted");
		// LoadingCompletedHandler keeps an int, so loadingTime is always present. It is 0 until a
		// value has been set, and later reports repeat the last value.
		dataMap.put("loadingTime", LoadingCompletedHandler.getValue());
		return dataMap;
	}

	public static LinkedHashMap<String, Object> getLevelTaskFlowMap() {
		// Like PlayerExpFlow, only the common keys.
		return getCommonMap("LevelTaskFlow");
	}
}
