/* Stand-in for Google Play services' players API: the signed-in player (needs Games connected). */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.gms.PlayGamesUser;

public final class Players {
    Players() {
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        if (!client.hasConnectedApi(Games.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to Games");
        }
        return new Player(PlayGamesUser.playerId);
    }
}
