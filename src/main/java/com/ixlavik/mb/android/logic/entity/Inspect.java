/*
 * Holds only playerId; nothing in the class sets it, and its getter returns it unchanged, null
 * included.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * The account/inspect result: the player bound to a third-party id, empty when there is none.
 */
public class Inspect extends ProguardObject {

    private String playerId;

    public String getPlayerId() {
        return playerId;
    }
}
