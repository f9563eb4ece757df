/*
 * Six int values filled through the setters. AssembleHandler.getItemFlowMap copies them under
 * iGoodsType, iGoodsId, AfterCount, Count, Reason and AddOrReduce.
 */
package com.calbedex.v2.vo;

/**
 * 道具流通统计的数据
 */
public class ItemVo {
	private int iGoodsType;
	private int iGoodsId;
	/**
	 * afterCount and count are separate values, reported as AfterCount and Count. Nothing here
	 * checks that they agree.
	 */
	private int afterCount;
	private int count;
	/**
	 * reason and addOrReduce are plain ints with no range check here. Each starts at 0.
	 */
	private int reason;
	private int addOrReduce;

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

	public int getAfterCount() {
		return afterCount;
	}

	public void setAfterCount(int afterCount) {
		this.afterCount = afterCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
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
}
