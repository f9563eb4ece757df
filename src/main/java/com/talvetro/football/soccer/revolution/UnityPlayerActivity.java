/*
 * Adds nothing to UnityPlayerNativeActivity, so all its behavior comes unchanged from that
 * superclass.
 */
package com.talvetro.football.soccer.revolution;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
