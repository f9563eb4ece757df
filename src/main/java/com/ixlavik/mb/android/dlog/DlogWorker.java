/*
 * The constructor, run and stop keep no state and do nothing, so starting or stopping the worker
 * has no effect.
 */
package com.ixlavik.mb.android.dlog;

import android.content.Context;

/**
 * Runs on the thread that initDlogSdk starts once initApi has been handed on; OnExit calls stop().
 * Nothing is handed to it beyond the context, so it has no work of its own.
 */
public class DlogWorker implements Runnable {

	public DlogWorker(Context context) {
	}

	@Override
	public void run() {
	}

	public void stop() {
	}
}
