/*
 * Read-only open id and session id; PlayerInfo has matching openid and sessionid fields with
 * setters that can take these values.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * The account/openid_sessionid result.
 */
public class OpenId extends ProguardObject {

    private String openid;

    private String sessionid;

    public String getOpenid() {
        return openid;
    }

    public String getSessionid() {
        return sessionid;
    }
}
