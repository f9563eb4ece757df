/*
 * Seven values filled through the setters. AssembleHandler.getMoneyFlowMap copies them under
 * AfterMoney, iMoney, Reason, AddOrReduce, iMoneyType, Level and ExtStr1.
 */
package com.calbedex.v2.vo;

/**
 * 货币流通统计的数据
 */
public class MoneyVo {
	/**
	 * The int fields start at 0, so any value not set is reported as 0.
	 */
	private int afterMoney;
	private int iMoney;
	private int reason;
	private int addOrReduce;
	private int iMoneyType;
	private int level;
	/**
	 * The only text field. It starts null and is put into the report map as null unless it is set.
	 */
	private String extStr1;

	public int getAfterMoney() {
		return afterMoney;
	}

	public void setAfterMoney(int afterMoney) {
		this.afterMoney = afterMoney;
	}

	public int getiMoney() {
		return iMoney;
	}

	public void setiMoney(int iMoney) {
		this.iMoney = iMoney;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public int getAddOrReduce() {
		return addOrReduce;
	}

	public void setAddOrReduce(int addOrReduce) {
		this.addOrReduce = addOrReduce;
	}

	public int getiMoneyType() {
		return iMoneyType;
	}

	public void setiMoneyType(int iMoneyType) {
		this.iMoneyType = iMoneyType;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
