/*
 * Holds a plain int, so there is no unset state. getValue returns 0 until the first setValue.
 */
package com.calbedex.v2.handler;

/**
 * 加载完成统计: keeps the value of the event being reported until AssembleHandler reads it. Both
 * calls run on CalbeDexV2API's single worker, one event after the other.
 */
public class LoadingCompletedHandler {
	private static int value;

	public static void setValue(int entity) {
		value = entity;
	}

	static int getValue() {
		return value;
	}
}
