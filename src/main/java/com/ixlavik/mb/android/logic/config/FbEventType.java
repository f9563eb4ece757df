/*
 * Four event kinds: custom, achieved level, completed tutorial and unlocked achievement.
 */
package com.ixlavik.mb.android.logic.config;

public enum FbEventType {
	EVENT_CUSTOM,
	EVENT_ACHIEVED_LEVEL,
	EVENT_COMLETED_TUTORIAL,
	EVENT_UNLOCKED_ACHIEVEMENT
}
