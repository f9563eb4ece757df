/*
 * A plain bean for one battle round: seven int figures and one string, each with a getter and
 * setter. Ints that are never set read 0.
 */
package com.calbedex.v2.vo;

/**
 * 副本回合统计的数据
 */
public class RoundVo {
	private int battleID;
	private int battleType;
	private int roundScore;
	private int roundTime;
	private int result;
	private int rank;
	private int gold;
	/**
	 * The only reference field, so it alone reads null when unset.
	 */
	private String extStr1;

	public int getBattleID() {
		return battleID;
	}

	public void setBattleID(int battleID) {
		this.battleID = battleID;
	}

	public int getBattleType() {
		return battleType;
	}

	public void setBattleType(int battleType) {
		this.battleType = battleType;
	}

	public int getRoundScore() {
		return roundScore;
	}

	public void setRoundScore(int roundScore) {
		this.roundScore = roundScore;
	}

	public int getRoundTime() {
		return roundTime;
	}

	public void setRoundTime(int roundTime) {
		this.roundTime = roundTime;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public String getExtStr1() {
		return extStr1;
	}

	public void setExtStr1(String extStr1) {
		this.extStr1 = extStr1;
	}
}
