/*
 * The two request verbs; RequestHeaders signs GET as "GET" and POST as "POST".
 */
package com.ixlavik.mb.android.common.net.utils;

/**
 * @description:请求的方法
 */
public enum RequestMethod {

    GET, POST

}
