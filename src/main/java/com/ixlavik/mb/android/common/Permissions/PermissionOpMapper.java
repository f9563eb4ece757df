/*
 * Compares the permission with equals on each constant, so null or any other name, including
 * another dangerous permission, returns -1. Only the two listed permissions have codes.
 */
package com.ixlavik.mb.android.common.Permissions;

import android.Manifest;

/**
 * Maps a permission to its AppOpsManager op code (the hidden OP_* values); -1 for one without an
 * op here.
 */
public final class PermissionOpMapper {
    private static final int OP_READ_PHONE_STATE = 51;
    private static final int OP_WRITE_EXTERNAL_STORAGE = 60;

    public static int getOpCode(String permission) {
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return OP_READ_PHONE_STATE;
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return OP_WRITE_EXTERNAL_STORAGE;
        }
        return -1;
    }
}
