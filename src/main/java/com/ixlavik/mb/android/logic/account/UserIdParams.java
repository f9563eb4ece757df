/*
 * A parameter map whose only entry is "userId", set at construction; it also keeps the callback
 * and the id as fields.
 */
package com.ixlavik.mb.android.logic.account;

import java.util.HashMap;

final class UserIdParams extends HashMap<String, String>
{

    final GoogleTokenCallback googleTokenCallback;
    final String userId;

    UserIdParams(final GoogleTokenCallback googleTokenCallback, final String userId)
    {
        this.googleTokenCallback = googleTokenCallback;
        this.userId = userId;
        put("userId", userId);
    }
}
