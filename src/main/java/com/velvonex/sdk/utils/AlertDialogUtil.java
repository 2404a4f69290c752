/*
 * Builds and shows a two-button confirm dialog over an activity. It creates an AlertDialog, shows
 * it and sizes its window, then inflates the confirm layout. It fills in the message, button text
 * and backgrounds, and sets the result as the window content. Each button reports its index to an
 * optional callback and then dismisses the dialog.
 */
package com.velvonex.sdk.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.common.IAlertDialogInterface;

/**
 * Builds a fixed-size two-button confirm dialog from the velvonex_dialog_confirm layout.
 */
public class AlertDialogUtil {


    public static void showConfirmDialog(@NonNull final Activity activity,final IAlertDialogInterface alertDialogInterface, ViewGroup parent, @NonNull String message,
                                       @NonNull String confirmText, @NonNull String cancelText,
                                       @NonNull Drawable confirmBtnDrawable, @NonNull Drawable cancelBtnDrawable){
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        // The dialog is shown first, and its window is then resized and given content, so every
        // later step works on the window that is already visible.
        alertDialog.show();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        // The window gets a fixed size of 330 by 160 dp, converted to pixels through
        // DensityUtil.dip2px for this activity.
        lp.width = DensityUtil.dip2px(activity,330f);
        lp.height = DensityUtil.dip2px(activity,160f);
        alertDialog.getWindow().setAttributes(lp);

        View view;
        if (parent == null){
            // With no parent, the XML root's layout attributes are dropped, because there is
            // nothing to build layout params from.
            view = View.inflate(activity, R.layout.velvonex_dialog_confirm, null);
        }else {
            // With a parent, the layout takes its layout params from parent but is not attached to
            // it, since it becomes the dialog's content.
            view = LayoutInflater.from(activity).inflate(R.layout.velvonex_dialog_confirm, parent, false);
        }

        TextView messageTv = view.findViewById(R.id.message_tv);
        messageTv.setText(message);

        Button btCancel = view.findViewById(R.id.cancel_btn);
        btCancel.setBackground(cancelBtnDrawable);
        btCancel.setText(cancelText);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialogInterface != null) {
                    // 1: cancel button
                    alertDialogInterface.onButtonClick(1);
                }
                // The dialog is dismissed after the callback returns, and it is dismissed whether
                // or not a callback was given.
                alertDialog.dismiss();
            }
        });

        Button btConfirm = view.findViewById(R.id.confirm_btn);
        btConfirm.setText(confirmText);
        btConfirm.setBackground(confirmBtnDrawable);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialogInterface != null) {
                    // 0: confirm button
                    alertDialogInterface.onButtonClick(0);
                }
                alertDialog.dismiss();
            }
        });

        // Replaces the window's content with the inflated view. The builder was given no title,
        // message or buttons of its own.
        alertDialog.getWindow().setContentView(view);

    }

}
