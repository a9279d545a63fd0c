/* Stand-in for the Facebook SDK (com.facebook.share.model): video content to share. */
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        this.video = builder.video;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
