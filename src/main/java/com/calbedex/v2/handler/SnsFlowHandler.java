package com.calbedex.v2.handler;

import com.calbedex.v2.vo.SnsVo;

/**
 * 社交统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class SnsFlowHandler {
	private static SnsVo value;

	public static void setValue(SnsVo entity) {
		value = entity;
	}

	static SnsVo getValue() {
		return value;
	}
}
