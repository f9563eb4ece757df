/*
 * Holds one static CustomEventVo slot that AssembleHandler.getCustomEventFlowMap reads. The last
 * value set stays until setValue replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.CustomEventVo;

/**
 * 自定义事件统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class CustomEventFlowHandler {
	private static CustomEventVo value;

	public static void setValue(CustomEventVo entity) {
		value = entity;
	}

	static CustomEventVo getValue() {
		return value;
	}
}
