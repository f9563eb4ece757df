/*
 * A mutable holder of four text values, filled through its setters before being passed to
 * CustomEventFlowHandler.setValue. AssembleHandler.getCustomEventFlowMap copies them under
 * EventId, EventParam, EventParamValue and ExtStr1.
 */
package com.calbedex.v2.vo;

/**
 * 自定义事件统计的数据
 */
public class CustomEventVo {
	/**
	 * Every field starts null and goes into the report map as null unless it is set.
	 */
	private String eventId;
	private String eventParam;
	private String eventParamValue;
	private String extStr1;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventParam() {
		return eventParam;
	}

	public void setEventParam(String eventParam) {
		this.eventParam = eventParam;
	}

	public String getEventParamValue() {
		return eventParamValue;
	}

	public void setEventParamValue(String eventParamValue) {
		this.eventParamValue = eventParamValue;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
