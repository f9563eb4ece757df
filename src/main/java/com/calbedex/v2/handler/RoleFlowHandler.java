package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RoleVo;

/**
 * 角色等级流通统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class RoleFlowHandler {
	private static RoleVo value;

	public static void setValue(RoleVo entity) {
		value = entity;
	}

	static RoleVo getValue() {
		return value;
	}
}
