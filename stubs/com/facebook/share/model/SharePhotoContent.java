/* Stand-in for the Facebook SDK's photo share content (a list of photos). */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    /**
     * describe() exists only in these stubs; the Facebook SDK's SharePhotoContent exposes its list
     * through getPhotos().
     */
    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder("photos");
        for (SharePhoto p : photos) {
            sb.append(' ').append(p.bitmap == null ? "none" : p.bitmap.getWidth() + "x" + p.bitmap.getHeight());
        }
        return sb.toString();
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
