package com.ixlavik.mb.android.dlog;

import android.content.Context;

/**
 * Runs on the thread that initDlogSdk starts once initApi has been handed on, and keeps running
 * until OnExit calls stop(). Nothing is handed to it beyond the context, so it only waits.
 */
public class DlogWorker implements Runnable {
	private final Object lock = new Object();
	private boolean running = true;

	public DlogWorker(Context context) {
	}

	@Override
	public void run() {
		synchronized (lock) {
			while (running) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public void stop() {
		synchronized (lock) {
			running = false;
			lock.notifyAll();
		}
	}
}
