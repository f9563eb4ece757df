/*
 * Holds one login snapshot: the login state, the login type and the player, open and game ids.
 * getDlogParam copies the three ids into a new HashMap under the keys playerId, openId and gameId.
 * A field that was never set goes into the map as a null value, since HashMap accepts nulls. Every
 * accessor is private, so only code inside this class can read or write the fields.
 */
package com.ixlavik.mb.android.logic.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * **原型**
 *
 * <pre>
 * {
 *   "loginState":
 *   "loginType":
 *   "playerId":
 *   "openId":
 *   "gameId":
 * }
 * </pre>
 */
public final class LoginSession {

    private boolean loginState;

    private int loginType;

    private String playerId;

    private String openId;

    private String gameId;

    private boolean isLoginState() {
        return loginState;
    }

    private void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    private int getLoginType() {
        return loginType;
    }

    private void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    private String getPlayerId() {
        return playerId;
    }

    private void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    private String getOpenId() {
        return openId;
    }

    private void setOpenId(String openId) {
        this.openId = openId;
    }

    private String getGameId() {
        return gameId;
    }

    private void setGameId(String gameId) {
        this.gameId = gameId;
    }

    private Map<String, String> getDlogParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("playerId", playerId);
        params.put("openId", openId);
        params.put("gameId", gameId);
        return params;
    }
}
