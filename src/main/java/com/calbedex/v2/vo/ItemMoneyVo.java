/*
 * Six int values filled through the setters. AssembleHandler.getItemMoneyFlowMap copies them under
 * the keys iGoodsType, iGoodsId, Count, iMoney, Level and iMoneyType.
 */
package com.calbedex.v2.vo;

/**
 * 道具货币统计的数据
 */
public class ItemMoneyVo {
	/**
	 * These are ints with default value 0, so a field that was never set is reported as 0 rather
	 * than left out. No setter checks the range.
	 */
	private int iGoodsType;
	private int iGoodsId;
	private int count;
	private int iMoney;
	private int level;
	private int iMoneyType;

	public int getiGoodsType() {
		return iGoodsType;
	}

	public void setiGoodsType(int iGoodsType) {
		this.iGoodsType = iGoodsType;
	}

	public int getiGoodsId() {
		return iGoodsId;
	}

	public void setiGoodsId(int iGoodsId) {
		this.iGoodsId = iGoodsId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getiMoney() {
		return iMoney;
	}

	public void setiMoney(int iMoney) {
		this.iMoney = iMoney;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getiMoneyType() {
		return iMoneyType;
	}

	public void setiMoneyType(int iMoneyType) {
		this.iMoneyType = iMoneyType;
	}
}
