/*
 * A map that copies the given callback's userId under the key "userId" and keeps the callback
 * itself; the callback must not be null, since the constructor reads it.
 */
package com.ixlavik.mb.android.logic.account;

import java.util.HashMap;

/**
 * Carries the user id from Google sign-in into authenticate when no selection dialog is shown.
 */
final class LoginUserIdParams extends HashMap<String, String> {
    final InspectCallback inspectCallback;

    LoginUserIdParams(InspectCallback inspectCallback) {
        this.inspectCallback = inspectCallback;
        put("userId", inspectCallback.userId);
    }
}
