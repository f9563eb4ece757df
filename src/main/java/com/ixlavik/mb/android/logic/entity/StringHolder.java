/*
 * Carries three strings in package-visible fields. The getters and setters are private, so classes
 * in the same package reach the fields directly.
 */
package com.ixlavik.mb.android.logic.entity;

public final class StringHolder {
    String first;
    String second;
    String third;

    private String getFirst() {
        return first;
    }

    private void setFirst(String first) {
        this.first = first;
    }

    private String getSecond() {
        return second;
    }

    private void setSecond(String second) {
        this.second = second;
    }

    private String getThird() {
        return third;
    }

    private void setThird(String third) {
        this.third = third;
    }
}
