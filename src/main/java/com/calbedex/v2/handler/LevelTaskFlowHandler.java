/*
 * getLevelTaskFlowMap reads no handler at all, so the argument never reaches a report.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.LevelTaskVo;

/**
 * 关卡对象统计: nothing is set on the event's value, so its report carries only the
 * common fields (AssembleHandler).
 */
public class LevelTaskFlowHandler {
	public static void setValue(LevelTaskVo entity) {
	}
}
