/**
 * Stand-in for the Facebook SDK's ShareDialog (not the real library). The share screen: Intent
 * action ACTION_SHARE with the content's extras (see ShareLinkContent), started for result with
 * the request code given to registerCallback (REQUEST_CODE when none was). Its result Intent
 * carries EXTRA_POST_ID, the id of the post made (cancel and error as CallbackManager says).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {
    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
    public static final String EXTRA_POST_ID = "post_id";
    /** The real SDK's share request code. */
    public static final int REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected Intent createIntent(ShareLinkContent content) {
        return new Intent(ACTION_SHARE).putExtras(content.getFields());
    }

    @Override
    public Sharer.Result read(Intent data) {
        return new Sharer.Result(data.getStringExtra(EXTRA_POST_ID));
    }
}
