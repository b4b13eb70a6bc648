// Stand-in for the Facebook SDK's ShareLinkContent: a link with title, description and image.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private String title, description;
    private Uri url, imageUrl;

    public String getContentTitle() { return title; }
    public Uri getContentUrl() { return url; }
    public Uri getImageUrl() { return imageUrl; }
    public String getContentDescription() { return description; }

    public static final class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) { content.title = title; return this; }
        public Builder setContentUrl(Uri url) { content.url = url; return this; }
        public Builder setImageUrl(Uri imageUrl) { content.imageUrl = imageUrl; return this; }
        public Builder setContentDescription(String description) { content.description = description; return this; }
        /**
         * Returns the shared object, so later setters change it; the SDK builds a new immutable
         * one.
         */
        public ShareLinkContent build() { return content; }
    }
}
