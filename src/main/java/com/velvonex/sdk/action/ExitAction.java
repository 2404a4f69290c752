/*
 * Shows the exit confirmation on the context stored by setGameContext and reports the player's
 * choice through the callback given to invokeExitUI. getInstance builds the one instance lazily,
 * and it keeps the game context between calls. setGameContext must therefore have run before
 * invokeExitUI. The request-code methods let a result dispatcher send results for 1004 here, where
 * they are only logged.
 */
package com.velvonex.sdk.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.account.IExitAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.common.IAlertDialogInterface;
import com.velvonex.sdk.utils.AlertDialogUtil;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

/**
 * Process-wide exit entry point: asks the player to confirm leaving the game. Confirm answers 14
 * (exit), cancel answers 15 (continue).
 */
public class ExitAction implements IExitAction {
    /**
     * Claimed by isHandleActivityResult; this module starts no screen for a result.
     */
    private static final int EXIT_REQUEST_CODE = 1004;
    private static ExitAction instance;
    /**
     * Also returned by getGameContext; it stays set until setGameContext replaces it.
     */
    private Context mGameContext;

    public static ExitAction getInstance() {
        if (instance == null) {
            instance = new ExitAction();
        }
        return instance;
    }

    @Override
    public void setGameContext(Context context) {
        mGameContext = context;
    }

    @Override
    public Context getGameContext() {
        return mGameContext;
    }

    /**
     * The game context must be an Activity; the dialog is shown on it.
     */
    @Override
    public void invokeExitUI(final ApiCallBack<ExitResult> apiCallBack) {
        Activity activity = (Activity) mGameContext;
        AlertDialogUtil.showConfirmDialog(activity, new IAlertDialogInterface() {
                    @Override
                    public void onButtonClick(int which) {
                        // 0: confirm, 1: cancel
                        if (which == 0) {
                            // Any index other than 0 counts as cancel, so the game keeps running
                            // unless the confirm button was pressed.
                            apiCallBack.onFinished(Constants.StatusCode.EXIT_GAME, new ExitResult("exit game"));
                        } else {
                            apiCallBack.onFinished(Constants.StatusCode.CONTINUE_GAME, new ExitResult("continue game"));
                        }
                    }
                }, null, activity.getString(R.string.quit_tip_content),
                activity.getString(R.string.tip_ok), activity.getString(R.string.tip_cancel),
                activity.getDrawable(android.R.drawable.btn_default),
                activity.getDrawable(android.R.drawable.btn_default));
    }

    @Override
    public int getActionRequestCode() {
        return EXIT_REQUEST_CODE;
    }

    /**
     * Only 1004 returns true; every other code is left to other handlers.
     */
    @Override
    public boolean isHandleActivityResult(int requestCode) {
        return requestCode == EXIT_REQUEST_CODE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ExitAction onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
    }
}
