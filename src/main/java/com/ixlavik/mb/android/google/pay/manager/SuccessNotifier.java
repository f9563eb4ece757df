package com.ixlavik.mb.android.google.pay.manager;

import java.util.HashMap;

/**
 * Delivers a finished purchase's result map to the manager's callback as it stands at run time on
 * the main thread.
 */
final class SuccessNotifier implements Runnable {
    final GooglePayManager manager;
    final HashMap data;

    SuccessNotifier(GooglePayManager manager, HashMap data) {
        this.manager = manager;
        this.data = data;
    }

    @Override
    public void run() {
        this.manager.callback.onSuccess(this.data);
    }
}
