/*
 * Receives the permission outcome bundle and queues one dlog event id per permission, chosen by
 * whether it was granted, into the manager's pendingEvents. It then clears the first-run flag so
 * later inits skip the request. Finally it posts InitTokenTask to the SDK handler, so
 * initialization continues whether or not the permissions were granted.
 */
package com.ixlavik.mb.android.logic.init;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixlavik.mb.android.common.Permissions.onPermissionsResultLister;
import com.ixlavik.mb.android.common.utils.SharedPreferencesUtil;
import com.ixlavik.mb.android.logic.listener.InitCallBackListener;

class InitPermissionResultListener implements onPermissionsResultLister {
    final InitManager manager;
    final InitCallBackListener listener;

    InitPermissionResultListener(InitManager manager, InitCallBackListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onPermissionsResult(Bundle result) {
        // Bundle.getInt returns 0 for an absent key, and 0 equals PERMISSION_GRANTED, so a missing
        // entry is recorded as granted.
        int writePermission = result.getInt(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPhoneState = result.getInt(Manifest.permission.READ_PHONE_STATE);

        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            manager.pendingEvents.add("US02000903");
        } else {
            manager.pendingEvents.add("US02000904");
        }
        if (readPhoneState == PackageManager.PERMISSION_GRANTED) {
            manager.pendingEvents.add("US02000902");
        } else {
            manager.pendingEvents.add("US02000901");
        }

        //重置状态
        SharedPreferencesUtil.putBoolean("key_is_frist", false);
        // Posting to the handler moves the token fetch off the thread that delivered the
        // permission result.
        InitManager.handler.post(new InitTokenTask(manager, listener));
    }
}
