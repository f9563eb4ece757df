/*
 * One static ItemVo slot. setValue overwrites it, and AssembleHandler.getItemFlowMap adds the six
 * item fields only when it is non-null.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.ItemVo;

/**
 * 道具流通统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class ItemFlowHandler {
	private static ItemVo value;

	public static void setValue(ItemVo entity) {
		value = entity;
	}

	static ItemVo getValue() {
		return value;
	}
}
