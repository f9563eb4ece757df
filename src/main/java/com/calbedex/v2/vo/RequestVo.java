/*
 * Carries three string ids of a player request with plain getters and setters; any field that is
 * never set stays null.
 */
package com.calbedex.v2.vo;

/**
 * 玩家注册、登录、登出及页面进入统计的数据
 */
public class RequestVo {
	private String vUsersid;
	private String vOpenId;
	private String vGameId;

	public String getvUsersid() {
		return vUsersid;
	}

	public void setvUsersid(String vUsersid) {
		this.vUsersid = vUsersid;
	}

	public String getvOpenId() {
		return vOpenId;
	}

	public void setvOpenId(String vOpenId) {
		this.vOpenId = vOpenId;
	}

	public String getvGameId() {
		return vGameId;
	}

	public void setvGameId(String vGameId) {
		this.vGameId = vGameId;
	}
}
