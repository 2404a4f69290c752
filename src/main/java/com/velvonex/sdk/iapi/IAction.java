package com.velvonex.sdk.iapi;

import android.content.Context;
import android.content.Intent;

/**
 * A module of the SDK that lives in the game's context and may take activity results.
 */
public interface IAction {

    void setGameContext(Context context);

    Context getGameContext();

    int getActionRequestCode();

    boolean isHandleActivityResult(int requestCode);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
