/*
 * Wraps the process-wide default uncaught-exception handler. Every uncaught throwable is logged
 * first and then passed to the handler that was in place when init ran.
 */
package com.calbedex.v2.error;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception and passes it on to the handler that was installed before. A crash
 * ends the session without a logout report; the logout record kept by LogoutDataHandler stays
 * stored and is sent on the next start.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Read and written only inside the class lock of init, and set only after the new handler is
	 * installed.
	 */
	private static boolean installed = false;
	private final Thread.UncaughtExceptionHandler previous;

	private DefaultExceptionHandler(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	// Installed once; initApi may run again and must not chain the handler to itself.
	public static synchronized void init(Context context) {
		if (installed) return;
		// Reads the current default handler before replacing it, so the chain keeps the earlier
		// one. That earlier handler may be null.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
		installed = true;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Log.e("Dsv2Trackstat", "uncaught exception in " + t.getName(), e);
		// If no handler was installed before, the throwable is only logged.
		if (previous != null) previous.uncaughtException(t, e);
	}
}
