/*
 * getSnsFlowMap reads no handler, so the argument never reaches a report.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.SnsVo;

/**
 * 社交统计: nothing is set on the event's value, so its report carries only the
 * common fields (AssembleHandler).
 */
public class SnsFlowHandler {
	public static void setValue(SnsVo entity) {
	}
}
