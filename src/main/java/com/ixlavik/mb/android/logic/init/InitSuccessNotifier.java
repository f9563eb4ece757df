/*
 * Posted to the UI thread by InitDeviceTask, it calls the init listener's onSuccess there.
 */
package com.ixlavik.mb.android.logic.init;

final class InitSuccessNotifier implements Runnable {
    final InitDeviceTask task;

    InitSuccessNotifier(InitDeviceTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.listener.onSuccess();
    }
}
