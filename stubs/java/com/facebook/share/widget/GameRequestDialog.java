/**
 * Stand-in for the Facebook SDK's GameRequestDialog (not the real library). The game request
 * screen: Intent action ACTION_GAME_REQUEST with the content's extras (see GameRequestContent),
 * started for result with the request code given to registerCallback (REQUEST_CODE when none
 * was, as with the static show). Its result Intent carries EXTRA_REQUEST_ID (the request id) and
 * EXTRA_RECIPIENTS (string list of the Facebook user ids asked); cancel and error as
 * CallbackManager says.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final String ACTION_GAME_REQUEST = "com.facebook.standin.GAME_REQUEST";
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_RECIPIENTS = "to";
    /** The real SDK's game request code. */
    public static final int REQUEST_CODE = 64210;

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    /** Shows the dialog with no callback. */
    public static void show(Activity activity, GameRequestContent content) {
        new GameRequestDialog(activity).show(content);
    }

    @Override
    protected Intent createIntent(GameRequestContent content) {
        return new Intent(ACTION_GAME_REQUEST).putExtras(content.getFields());
    }

    @Override
    public Result read(Intent data) {
        return new Result(data.getStringExtra(EXTRA_REQUEST_ID), data.getStringArrayListExtra(EXTRA_RECIPIENTS));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
