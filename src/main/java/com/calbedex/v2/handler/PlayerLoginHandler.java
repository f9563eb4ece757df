/*
 * A static RequestVo slot read by AssembleHandler.getPlayerLoginMap. PlayerLoginIsEmpty then
 * requires vUsersid, vOpenId and vGameId from it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RequestVo;

/**
 * 玩家登陆统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class PlayerLoginHandler {
	private static RequestVo value;

	public static void setValue(RequestVo entity) {
		value = entity;
	}

	static RequestVo getValue() {
		return value;
	}
}
