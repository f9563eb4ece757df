/*
 * Read-only key and secret pair; both getters return the stored values unchanged, and nothing in
 * the class sets them.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * The oauth/request_token result: the token pair later requests are signed with.
 */
public class RequestToken extends ProguardObject {

    private String key;

    private String secret;

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }
}
