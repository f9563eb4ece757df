/*
 * One static MoneyVo slot. setValue overwrites it, and AssembleHandler.getMoneyFlowMap adds its
 * seven fields only when it is non-null.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.MoneyVo;

/**
 * 货币流通统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class MoneyFlowHandler {
	private static MoneyVo value;

	public static void setValue(MoneyVo entity) {
		value = entity;
	}

	static MoneyVo getValue() {
		return value;
	}
}
