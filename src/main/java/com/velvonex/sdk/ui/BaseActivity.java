package com.velvonex.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.sdk.widget.DialogHelper;

import java.io.Serializable;

/**
 * Base of the SDK screens: the init steps, the result hand-back, the progress dialog and the
 * move to the next screen.
 */
public abstract class BaseActivity extends Activity {

    public abstract void initVariable();

    public abstract void initListener();

    public abstract void initView();

    /**
     * Finishes with RESULT_OK, "status_code" and, when the data is Serializable, "user_info".
     */
    public <T> void handlerResult(int statusCode, T data) {
        Intent intent = new Intent();
        intent.putExtra("status_code", statusCode);
        if (data instanceof Serializable) {
            intent.putExtra("user_info", (Serializable) data);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public void showMyDialog(int stringResId) {
        DialogHelper.showProgressDialog(this, stringResId);
    }

    public void hideMyDialog() {
        DialogHelper.hideProgressDialog();
    }

    /**
     * Opens the next screen in place of this one, with params under "action_params". The result
     * request is forwarded, so the next screen's result reaches whoever started this one (for the
     * account screens, AccountAction under request code 1000).
     */
    protected void startActivityForResult(Class<?> target, Bundle params) {
        Intent intent = new Intent(this, target);
        intent.putExtra("action_params", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
