package com.calbedex.v2.handler;

import com.calbedex.v2.vo.LevelTaskVo;

/**
 * 关卡对象统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class LevelTaskFlowHandler {
	private static LevelTaskVo value;

	public static void setValue(LevelTaskVo entity) {
		value = entity;
	}

	static LevelTaskVo getValue() {
		return value;
	}
}
