/*
 * getRoleFlowMap reads no handler, so the argument never reaches a report.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RoleVo;

/**
 * 角色等级流通统计: nothing is set on the event's value, so its report carries only the
 * common fields (AssembleHandler).
 */
public class RoleFlowHandler {
	public static void setValue(RoleVo entity) {
	}
}
