/* Stand-in for the Facebook SDK's base of shareable content (link or photos). */
package com.facebook.share.model;

public abstract class ShareContent {
    /** A short text of what is shared, handed to the share screen. */
    public abstract String describe();
}
