/*
 * Declares a broadcast receiver, its listener callback interface, and the billing
 * purchases-updated action string; the receiver keeps the listener passed to its constructor.
 */
package com.ixlavik.mb.android.google.pay.gutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the Android Market PURCHASES_UPDATED broadcast. It holds a listener,
 * but onReceive ignores the received intent.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void onBroadcastReceived();
	}

	public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

	/**
	 * Final, so the listener set at construction cannot change for the receiver's lifetime.
	 */
	private final IabBroadcastListener mListener;

	private IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
