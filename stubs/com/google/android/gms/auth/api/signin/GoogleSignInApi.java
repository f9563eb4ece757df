/*
 * Stand-in for Google Play services' sign-in API: the intent of the stand-in sign-in screen, the
 * result read back from its answer, the silent sign-in (succeeds when the account is already
 * signed in) and sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import standin.gms.PlayGamesUser;
import standin.gms.SignInActivity;

public final class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return new GoogleSignInResult(data.getIntExtra(SignInActivity.EXTRA_STATUS, SignInActivity.FAILED));
    }

    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new PendingResult<>(new GoogleSignInResult(PlayGamesUser.signedIn ? SignInActivity.SUCCESS : 4));
    }

    /**
     * Returns nothing here, unlike Play services, whose signOut returns a PendingResult of the
     * status.
     */
    public void signOut(GoogleApiClient client) {
        PlayGamesUser.signedIn = false;
    }
}
