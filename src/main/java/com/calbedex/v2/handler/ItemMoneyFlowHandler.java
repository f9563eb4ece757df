/*
 * One static ItemMoneyVo slot. setValue overwrites it, and AssembleHandler.getItemMoneyFlowMap
 * adds its six fields only when it is non-null.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.ItemMoneyVo;

/**
 * 道具货币统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class ItemMoneyFlowHandler {
	private static ItemMoneyVo value;

	public static void setValue(ItemMoneyVo entity) {
		value = entity;
	}

	static ItemMoneyVo getValue() {
		return value;
	}
}
