/*
 * Lists the three login kinds, Google, Facebook and email, as enum constants.
 */
package com.ixlavik.mb.android.logic.config;

/**
 * 登录类型
 */
public enum LoginType {
       GOOGLE,FACEBOOK,EMAIL
}
