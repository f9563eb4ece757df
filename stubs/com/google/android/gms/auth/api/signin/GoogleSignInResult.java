/* Stand-in for Google Play services' sign-in result (its status code; 0 is success). */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;

public final class GoogleSignInResult implements Result {
    private final int statusCode;

    public GoogleSignInResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
