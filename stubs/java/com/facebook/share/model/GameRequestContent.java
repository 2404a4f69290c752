/**
 * Stand-in for the Facebook SDK's GameRequestContent (not the real library). The fields set go to
 * the game request screen as the extras EXTRA_TITLE, EXTRA_MESSAGE and EXTRA_RECIPIENTS (string
 * list of Facebook user ids; absent when no recipients are given, then the screen picks friends)
 * (see com.facebook.share.widget.GameRequestDialog).
 */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_RECIPIENTS = "to";

    private final Bundle fields;

    private GameRequestContent(Bundle fields) {
        this.fields = fields;
    }

    /** Stand-in only: the extras of the game request screen's Intent. */
    public Bundle getFields() {
        return fields;
    }

    public static class Builder {
        private final Bundle fields = new Bundle();

        public Builder setTitle(String title) {
            fields.putString(EXTRA_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            fields.putString(EXTRA_MESSAGE, message);
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            if (recipients != null) {
                fields.putStringArrayList(EXTRA_RECIPIENTS, new ArrayList<>(recipients));
            }
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(fields);
        }
    }
}
