/*
 * Login request parameters with login_type fixed to "20" plus the userId, which is also kept as a
 * field along with the callback.
 */
package com.ixlavik.mb.android.logic.account;

import java.util.HashMap;

final class LoginParamsMap extends HashMap<String, String> {
    final String userId;
    final GoogleLoginCallback callback;

    LoginParamsMap(GoogleLoginCallback callback, String userId) {
        this.callback = callback;
        this.userId = userId;
        put("login_type", "20");
        put("userId", userId);
    }
}
