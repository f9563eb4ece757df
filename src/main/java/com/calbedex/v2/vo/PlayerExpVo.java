package com.calbedex.v2.vo;

/**
 * 玩家经验值统计的数据
 * No caller sets any value on it, so it carries none; the report holds the common values only.
 */
public class PlayerExpVo {
}
