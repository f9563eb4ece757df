/*
 * Holds the single oauth_verifier value, read through its getter; nothing in the class sets it.
 */
package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * The oauth/authenticate result.
 */
public class Authenticate extends ProguardObject {

    private String oauth_verifier;

    public String getOauth_verifier() {
        return oauth_verifier;
    }
}
