/*
 * Two precompiled patterns are checked as full matches. Login names follow the email rule.
 */
package com.ixlavik.mb.android.common.utils;

import java.util.regex.Pattern;

/**
 * Input rules of the email account: an email address as login name, and a password of 6 to 20
 * characters without spaces. A null value is invalid.
 */
public class StringValidator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Any non-whitespace characters count: "abcdef" passes, while "abc 123" and any 21-character
     * text fail.
     */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isValidLoginName(String loginName) {
        return isValidEmail(loginName);
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
