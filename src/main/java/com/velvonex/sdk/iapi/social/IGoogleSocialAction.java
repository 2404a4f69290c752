/*
 * Declares the Google social action: showing achievements, unlocking one by ID or incrementing it
 * by a step count, and routing activity results by request code, with a game Context that callers
 * set and read.
 */
package com.velvonex.sdk.iapi.social;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.velvonex.sdk.iapi.IAction;

public interface IGoogleSocialAction extends IAction {

     void showAchievements();

     void unlockAchievement(@NonNull String achievementID);

     void increment(@NonNull String achievementID, int numsteps);

     void onActivityResult(int requestCode, int resultCode, Intent data);

     int getActionRequestCode();

     boolean isHandleActivityResult(int requestCode);

     Context getGameContext();

     void setGameContext(@NonNull Context context);

}
