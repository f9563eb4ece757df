/* Stand-in for the Facebook SDK's link share content (link and quote). */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;
    private final String quote;

    private ShareLinkContent(Builder b) {
        contentUrl = b.contentUrl;
        quote = b.quote;
    }

    /**
     * describe() belongs only to these stubs; the Facebook SDK's ShareLinkContent offers
     * getContentUrl() and getQuote() instead.
     */
    @Override
    public String describe() {
        return "link " + contentUrl + " quote " + quote;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
