/*
 * Parameters holding only userId, taken from the InspectCallback that the kept SelectUserCallback
 * points to.
 */
package com.ixlavik.mb.android.logic.account;

import java.util.HashMap;

final class SelectedUserParams extends HashMap<String, String> {
    final SelectUserCallback selectUserCallback;

    SelectedUserParams(SelectUserCallback selectUserCallback) {
        this.selectUserCallback = selectUserCallback;
        put("userId", selectUserCallback.inspectCallback.userId);
    }
}
