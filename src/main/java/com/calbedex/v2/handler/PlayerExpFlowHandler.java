package com.calbedex.v2.handler;

import com.calbedex.v2.vo.PlayerExpVo;

/**
 * 玩家经验值统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class PlayerExpFlowHandler {
	private static PlayerExpVo value;

	public static void setValue(PlayerExpVo entity) {
		value = entity;
	}

	static PlayerExpVo getValue() {
		return value;
	}
}
