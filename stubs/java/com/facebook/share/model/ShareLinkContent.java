// Stand-in for the Facebook share SDK's link content: holds the link, quote and title it is built with.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    /**
     * Kept but never read back: unlike the Facebook SDK, which offers getContentUrl and getQuote,
     * this stub has no getters.
     */
    final Uri contentUrl;
    final String quote;
    final String contentTitle;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        quote = builder.quote;
        contentTitle = builder.contentTitle;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String quote;
        private String contentTitle;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
