/**
 * Stand-in for the Facebook SDK's ShareLinkContent (not the real library). The fields set go to
 * the share screen as the extras EXTRA_IMAGE_URL, EXTRA_TITLE, EXTRA_DESCRIPTION and EXTRA_QUOTE
 * (see com.facebook.share.widget.ShareDialog); fields not set are absent.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent {
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_QUOTE = "quote";

    private final Bundle fields;

    private ShareLinkContent(Bundle fields) {
        this.fields = fields;
    }

    /** Stand-in only: the extras of the share screen's Intent. */
    public Bundle getFields() {
        return fields;
    }

    public static class Builder {
        private final Bundle fields = new Bundle();

        public Builder setImageUrl(Uri imageUrl) {
            fields.putString(EXTRA_IMAGE_URL, imageUrl.toString());
            return this;
        }

        public Builder setContentTitle(String title) {
            fields.putString(EXTRA_TITLE, title);
            return this;
        }

        public Builder setContentDescription(String description) {
            fields.putString(EXTRA_DESCRIPTION, description);
            return this;
        }

        public Builder setQuote(String quote) {
            fields.putString(EXTRA_QUOTE, quote);
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(fields);
        }
    }
}
