/*
 * getPlayerExpFlowMap reads no handler, so whatever is passed here never reaches a report.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.PlayerExpVo;

/**
 * 玩家经验值统计: nothing is set on the event's value, so its report carries only the
 * common fields (AssembleHandler).
 */
public class PlayerExpFlowHandler {
	public static void setValue(PlayerExpVo entity) {
	}
}
