package com.ixlavik.mb.android.logic.entity;

import com.ixlavik.mb.android.common.base.ProguardObject;

/**
 * The oauth/access_token result; its content is not read.
 */
public class AccessToken extends ProguardObject {
}
