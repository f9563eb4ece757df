/* Stand-in for the Facebook SDK's app-invite content (app link and preview image). */
package com.facebook.share.model;

/**
 * The stub keeps both values only for describe(), which the Facebook SDK's AppInviteContent lacks;
 * the SDK exposes getApplinkUrl() and getPreviewImageUrl() instead.
 */
public final class AppInviteContent {
    private final String applinkUrl;
    private final String previewImageUrl;

    private AppInviteContent(Builder b) {
        applinkUrl = b.applinkUrl;
        previewImageUrl = b.previewImageUrl;
    }

    public String describe() {
        return "invite " + applinkUrl + " preview " + previewImageUrl;
    }

    public static final class Builder {
        private String applinkUrl;
        private String previewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
