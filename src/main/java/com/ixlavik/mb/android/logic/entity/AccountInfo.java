/*
 * Read-only holder for the verify_credentials result, with the nested Player and Game types
 * carrying their ids and the new-player flag. Nothing in these classes sets a field. getAccount
 * hands back the stored array itself, not a copy, so changes a caller makes to it show in this
 * object.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * The account/verify_credentials result: the player, the game and the bound account types.
 */
public class AccountInfo extends ProguardObject {

    private Player player;

    private Game game;

    /**
     * Bound account types, such as "facebook".
     */
    private String[] account;

    public Player getPlayer() {
        return player;
    }

    public Game getGame() {
        return game;
    }

    public String[] getAccount() {
        return account;
    }

    public static class Player extends ProguardObject {

        private String id;

        private boolean is_new_player;

        public String getId() {
            return id;
        }

        public boolean getIs_new_player() {
            return is_new_player;
        }
    }

    public static class Game extends ProguardObject {

        private String id;

        public String getId() {
            return id;
        }
    }
}
