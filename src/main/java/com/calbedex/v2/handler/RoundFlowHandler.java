/*
 * One static RoundVo slot. setValue overwrites it, and AssembleHandler.getRoundFlowMap adds the
 * eight round fields only when it is non-null.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RoundVo;

/**
 * 副本回合统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class RoundFlowHandler {
	private static RoundVo value;

	public static void setValue(RoundVo entity) {
		value = entity;
	}

	static RoundVo getValue() {
		return value;
	}
}
