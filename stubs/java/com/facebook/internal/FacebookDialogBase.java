/**
 * Stand-in for the Facebook SDK's FacebookDialogBase (not the real library). A dialog is a screen
 * started for result from the activity with the Intent that createIntent makes; its answer, read
 * by read(Intent), reaches the callback registered with registerCallback through
 * CallbackManager.onActivityResult (see CallbackManager for success, cancel and error).
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> implements CallbackManager.ResultReader<RESULT> {
    private final Activity activity;
    private int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The dialog is then started with this request code. */
    public final void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback,
                                       int requestCode) {
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, callback, this);
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(createIntent(content), requestCode);
    }

    protected abstract Intent createIntent(CONTENT content);
}
