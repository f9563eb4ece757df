/*
 * Keeps the InitDeviceTask that created it. When run, it passes that task's activity both to
 * AdvertisingBridge.getInstance and to openAdvertising on the instance returned.
 */
package com.ixlavik.mb.android.logic.init;

import com.ixlavik.mb.android.logic.thirdparty.AdvertisingBridge;

/**
 * InitDeviceTask posts this to the UI thread; it opens advertising for the activity.
 */
final class InitAdvertisingTask implements Runnable {

    final InitDeviceTask task;

    InitAdvertisingTask(InitDeviceTask task) {
        this.task = task;
    }


    @Override
    public final void run() {
        // 广告
        AdvertisingBridge.getInstance(task.activity).openAdvertising(task.activity);
    }
}
