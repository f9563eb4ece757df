/*
 * Mutable result assembled for the game. openid and sessionid match the fields of OpenId, and
 * bindAccountTypes matches the account array of AccountInfo. Every field has a plain getter and
 * setter, and the array is stored and returned as given, without copying.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * What the game receives after a login or bind.
 */
public class PlayerInfo extends ProguardObject {

    private String openid;

    private String sessionid;

    private String[] bindAccountTypes;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String[] getBindAccountTypes() {
        return bindAccountTypes;
    }

    public void setBindAccountTypes(String[] bindAccountTypes) {
        this.bindAccountTypes = bindAccountTypes;
    }
}
