/* Stand-in for Google Play services' Games entry: the Games API token, sign-out and the players. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import standin.gms.PlayGamesUser;

public final class Games {
    public static final Api<Void> API = new Api<>("Games.API");
    public static final Players Players = new Players();

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        PlayGamesUser.signedIn = false;
    }
}
