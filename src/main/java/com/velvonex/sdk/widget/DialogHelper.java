/*
 * Shows a blocking, indeterminate progress dialog and a pay-result dialog that counts down, closes
 * itself and then calls a listener. Both dialogs are created lazily by their init methods.
 * hideProgressDialog clears the progress field so the next show builds a new dialog. The
 * pay-result field is cleared only when a countdown ends.
 */
package com.velvonex.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared progress dialog and one shared pay-result dialog, both static, so every caller reuses
 * the same instance until its field is set back to null (or, for the progress dialog, until
 * another activity shows it).
 */
public class DialogHelper {
    /**
     * Null after hideProgressDialog; otherwise tied to the activity it was last built for.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Built once and reused until a countdown ends. It is not rebuilt for a different context, so
     * it stays on the context it was first created with.
     */
    private static Dialog         mPayResultDialog;

    private DialogHelper() {}

    /**
     * Builds when the field is null or the dialog belongs to another activity, so the dialog is
     * always shown on the caller's activity.
     */
    private static void initProgressDialog(Context context) {
        if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != context) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setOwnerActivity((Activity) context);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * The cast means a non-Activity context throws ClassCastException here, uncaught. A dialog
     * that is already showing just gets its message replaced.
     */
    public static void showProgressDialog(Context context, String content) {
        Activity activity = (Activity) context;
        // activity is destroy ,return
        if (activity.isFinishing()) {
            return;
        }
        initProgressDialog(context);
        mProgressDialog.setMessage(content);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Unlike the String overload, this one is synchronized, also checks isDestroyed, and catches
     * any exception, including a bad cast or a missing string id, and logs it.
     */
    public static synchronized void showProgressDialog(Context context, int msgId) {
        try {
            Activity activity = (Activity) context;
            // activity is destroy ,return
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            initProgressDialog(context);
            mProgressDialog.setMessage(context.getString(msgId));
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The finally block sets the field to null even when the dialog was not showing or dismiss
     * threw, so the next show always builds a fresh dialog.
     */
    public static void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mProgressDialog = null;
        }
    }

    /**
     * Not cancelable, so neither Back nor an outside tap can close it; only the countdown does.
     */
    private static void initPayResultDialog(Context context) {
        if (mPayResultDialog == null) {
            mPayResultDialog = new Dialog(context, R.style.velvonex_dialog_pay_quit_style);
            View view = LayoutInflater.from(context).inflate(R.layout.velvonex_dialog_pay_result, null);
            mPayResultDialog.setContentView(view);
            mPayResultDialog.getWindow().setGravity(Gravity.CENTER);
            mPayResultDialog.setCancelable(false);
        }
    }

    /**
     * A non-Activity context returns without showing anything or calling the listener. If the
     * dialog is already showing, only its texts change; no second countdown starts and this call's
     * listener is never called.
     */
    public static void showPayResultDialog(final Context context, int resultCode, String resultMsg,
                                           final CountdownListener listener) {
        final Activity activity = (context instanceof Activity) ? (Activity) context : null;
        if (activity == null) {
            return;
        }
        initPayResultDialog(context);
        TextView tvPayResultTitle = mPayResultDialog.findViewById(R.id.velvonex_pay_result_title);
        TextView tvPayResultMsg = mPayResultDialog.findViewById(R.id.velvonex_pay_result);
        final TextView mPayBackTime = mPayResultDialog.findViewById(R.id.velvonex_time);
        if (resultCode == Constants.StatusCode.PAY_SUCCESS) {
            tvPayResultTitle.setText(R.string.velvonex_pay_success);

        } else {
            tvPayResultTitle.setText(R.string.velvonex_pay_fail);
        }
        tvPayResultMsg.setText(resultMsg);
        if (!mPayResultDialog.isShowing() && !activity.isFinishing()) {
            mPayResultDialog.show();
            // A daemon Timer, so its thread does not keep the process alive.
            final Timer timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                // 返回时间
                private int time = 4;

                @Override
                public void run() {
                    if (time == 1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is cleared before onFinished runs, so a listener that
                                // shows another pay result gets a newly built dialog.
                                if (mPayResultDialog != null) {
                                    mPayResultDialog.cancel();
                                }
                                mPayResultDialog = null;
                                listener.onFinished();
                                timer.cancel();
                            }
                        });
                    } else {
                        // The UI thread shows this tick's value, whenever it runs.
                        final int left = time;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPayBackTime.setText(context.getString(R.string.velvonex_last_time_out, left));
                            }
                        });
                        time--;
                    }
                }
            };
            // The task runs at 0, 1000, 2000 and 3000 ms. It shows 4, 3 and 2, then at 3000 ms
            // sees time == 1 and closes the dialog, so the dialog stays open for about three
            // seconds.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    public interface CountdownListener {
        void onFinished();
    }
}
