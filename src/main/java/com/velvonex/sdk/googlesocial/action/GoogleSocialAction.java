/*
 * Routes Google Play Games achievement requests (unlock, increment, show the list) through an
 * account check and a games-lite scope check before calling the achievements client. Each public
 * action stores its arguments and a numeric action type in fields, then handleGoogleAchievement
 * looks for an account: first the last signed-in one, then a silent sign-in, then the sign-in
 * screen. Once an account exists, optAction picks the private method for the stored type, which
 * either acts or asks for the scope. onActivityResult takes the sign-in and permission results and
 * resumes the stored action, so the host activity must forward its results here. The context given
 * to setGameContext is cast to Activity, so it must be one before any action runs.
 */
package com.velvonex.sdk.googlesocial.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.velvonex.sdk.iapi.social.IGoogleSocialAction;
import com.velvonex.sdk.utils.Log;

public class GoogleSocialAction implements IGoogleSocialAction {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GoogleSocialAction mInstance;
    /**
     * Used both for account lookups and for launching screens; every launch casts it to Activity.
     */
    private Context mContext;

    private static final int GOOGLE_RC_ACHIEVEMENT_UI_CODE = 0;   // arbitrary request code for the showAchievementsUI request
    private static final int GOOGLE_UNLOCK_REQUEST_CODE = 1000000; // arbitrary request code for the unLockAchievement request
    private static final int GOOGLE_INCREMENT_REQUEST_CODE = 1000001; // arbitrary request code for the increment request
    private static final int GOOGLE_INCREMENT_IMMEDIATE_REQUEST_CODE = 1000002; // arbitrary request code for the increment_immediate request
    private static final int GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE = 1000003; // arbitrary request code for the showAchievement request
    /**
     * Request code of the interactive sign-in screen; its result carries the account that
     * onActivityResult passes to optAction.
     */
    private static final int GOOGLE_RC_SIGN_IN_CODE = 1000004;

    /**
     * Arguments of the last unlock or increment call, kept so the action can be replayed after a
     * sign-in or permission round trip.
     */
    private String unLock_AId;
    private String increment_AId;
    private int increment_numSteps;

    /**
     * Returned by getActionRequestCode; none of this class's own launches use it.
     */
    private static final int GOOGLE_SOCIAL_REQUEST_CODE = 2;

    /**
     * Pending action set by the last public call: 1 unlock, 2 increment, 3 show achievements; 0
     * before any call, which optAction ignores. A later call overwrites it, so a sign-in that
     * completes afterwards runs only the most recent action.
     */
    private static int CURRENT_OPT_ACTION_TYPE;

    public static GoogleSocialAction getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleSocialAction();
        }
        return mInstance;
    }

    @Override
    public void setGameContext(@NonNull Context context) {
        this.mContext = context;
    }

    @Override
    public Context getGameContext() {
        return mContext;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each permission code replays its action through the public method only when the user
        // agreed (RESULT_OK); that runs the full sign-in check again. A declined prompt drops the
        // action.
        switch (requestCode){
            // Result of the achievements screen opened with code 0; it is only logged.
            case GOOGLE_RC_ACHIEVEMENT_UI_CODE:
                Log.d("onActivityResult GOOGLE_RC_ACHIEVEMENT_UI_CODE");
                break;
            case GOOGLE_UNLOCK_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_UNLOCK_REQUEST_CODE");
                if (resultCode == Activity.RESULT_OK) unlockAchievement(unLock_AId);
                break;
            case GOOGLE_INCREMENT_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_INCREMENT_REQUEST_CODE");
                if (resultCode == Activity.RESULT_OK) increment(increment_AId, increment_numSteps);
                break;
            case GOOGLE_INCREMENT_IMMEDIATE_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_INCREMENT_IMMEDIATE_REQUEST_CODE");
                break;
            case GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE");
                if (resultCode == Activity.RESULT_OK) showAchievements();
                break;
            case GOOGLE_RC_SIGN_IN_CODE:
                Log.d("onActivityResult GOOGLE_RC_SIGN_IN_CODE");
                // A failed or cancelled sign-in does not reach optAction, so the pending action is
                // not run.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null && result.isSuccess()) {
                    // The signed in account is stored in the result.
                    GoogleSignInAccount signedInAccount = result.getSignInAccount();
                    optAction(signedInAccount);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void unlockAchievement(@NonNull String achievementId) {
        Log.d("google achievement unlock");
        // Example: unlockAchievement("a1") stores "a1" and type 1; with the scope granted the
        // unlock is sent at once, otherwise a permission prompt opens with code 1000000, and an OK
        // result calls unlockAchievement("a1") again.
        unLock_AId = achievementId;
        CURRENT_OPT_ACTION_TYPE = 1;
        handleGoogleAchievement();
    }

    @Override
    public void increment(@NonNull String achievementId, int numSteps) {
        Log.d("google achievement increment");
        increment_AId = achievementId;
        // numSteps is stored unchanged and passed as is to the achievements client.
        increment_numSteps = numSteps;
        CURRENT_OPT_ACTION_TYPE = 2;
        handleGoogleAchievement();
    }

    @Override
    public void showAchievements() {
        Log.d("google achievement showAchievements");
        CURRENT_OPT_ACTION_TYPE = 3;
        handleGoogleAchievement();
    }

    /**
     * Ends in optAction by one of three paths: at once when an account is cached, after a
     * successful silent sign-in, or through onActivityResult after the sign-in screen.
     */
    private void handleGoogleAchievement(){
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        if (account == null){
            Log.d("lastSignedInAccount is null , silent sign in");
            // Try to sign-in silently
            GoogleSignIn.getClient(mContext, GoogleSignInOptions.DEFAULT_SIGN_IN).silentSignIn()
                    .addOnCompleteListener((Activity)mContext, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                // The signed in account is stored in the task's result.
                                Log.d("silent sign in success");
                                GoogleSignInAccount signedInAccount = task.getResult();
                                optAction(signedInAccount);
                            } else {
                                // Player will need to sign-in explicitly using via UI
                                Log.d("silent sign in fail , sign-in explicitly using via UI");
                                // The sign-in screen reports back through onActivityResult with
                                // GOOGLE_RC_SIGN_IN_CODE.
                                startSignInIntent();
                            }
                        }
                    });
        }else {
            optAction(account);
        }
    }

    /**
     * Reads the fields set by the last public call, so those fields must hold the values to act on
     * when an account arrives.
     */
    private void optAction(GoogleSignInAccount googleSignInAccount) {
        switch (CURRENT_OPT_ACTION_TYPE){
            case 1:
                unlock(unLock_AId, googleSignInAccount);
                break;
            case 2:
                incrementAchievements(increment_AId, increment_numSteps, googleSignInAccount);
                break;
            case 3:
                showAchievements(googleSignInAccount);
                break;
            default:
                break;
        }
    }

    /**
     * Without the scope, the activity is asked for it and the result comes back with
     * GOOGLE_UNLOCK_REQUEST_CODE.
     */
    private void unlock(@NonNull String achievementId, GoogleSignInAccount googleSignInAccount) {
        if (GoogleSignIn.hasPermissions(googleSignInAccount, Games.SCOPE_GAMES_LITE)) {
            Log.d("lastSignedInAccount has SCOPE_GAMES_LITE　permission");
            // Sent without a listener, so a failure is not reported to the caller.
            Games.getAchievementsClient(mContext, googleSignInAccount).unlock(achievementId);
        }else {
            Log.d("lastSignedInAccount without SCOPE_GAMES_LITE　permission");
            GoogleSignIn.requestPermissions(
                    (Activity)mContext,
                    GOOGLE_UNLOCK_REQUEST_CODE,
                    googleSignInAccount,
                    Games.SCOPE_GAMES_LITE);
        }
    }

    /**
     * Same scope check as unlock; a prompt is answered with GOOGLE_INCREMENT_REQUEST_CODE, and an
     * OK result replays the increment with the stored id and steps.
     */
    private void incrementAchievements(@NonNull String achievementId, int numSteps, GoogleSignInAccount googleSignInAccount) {
        if (GoogleSignIn.hasPermissions(googleSignInAccount, Games.SCOPE_GAMES_LITE)) {
            Log.d("lastSignedInAccount has SCOPE_GAMES_LITE　permission");
            Games.getAchievementsClient(mContext, googleSignInAccount).increment(achievementId, numSteps);
        } else {
            Log.d("lastSignedInAccount without SCOPE_GAMES_LITE　permission");
            GoogleSignIn.requestPermissions((Activity)mContext,
                    GOOGLE_INCREMENT_REQUEST_CODE,
                    googleSignInAccount,
                    Games.SCOPE_GAMES_LITE);
        }
    }

    /**
     * Fetches the achievements screen intent asynchronously; only the success path opens it, and a
     * failed fetch is silent.
     */
    private void showAchievements(GoogleSignInAccount googleSignInAccount) {
        if (GoogleSignIn.hasPermissions(googleSignInAccount, Games.SCOPE_GAMES_LITE)) {
            Log.d("lastSignedInAccount has SCOPE_GAMES_LITE　permission");
            Games.getAchievementsClient(mContext, googleSignInAccount)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            Log.d("google achievement showAchievements -- success");
                            try{
                                ((Activity)mContext).startActivityForResult(intent, GOOGLE_RC_ACHIEVEMENT_UI_CODE);
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e("google achievement showAchievements -- " + e.getMessage());
                            }
                        }
                    });
        }else {
            Log.d("lastSignedInAccount without SCOPE_GAMES_LITE　permission");
            GoogleSignIn.requestPermissions((Activity)mContext,
                    GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE,
                    googleSignInAccount,
                    Games.SCOPE_GAMES_LITE);
        }

    }
    /**
     * Uses the default sign-in options, the same ones the silent sign-in uses.
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(mContext,
                GoogleSignInOptions.DEFAULT_SIGN_IN);

        Intent intent = signInClient.getSignInIntent();
        ((Activity)mContext).startActivityForResult(intent, GOOGLE_RC_SIGN_IN_CODE);
    }

    @Override
    public int getActionRequestCode() {
        return GOOGLE_SOCIAL_REQUEST_CODE;
    }

    /**
     * Accepts every request code; the switch in onActivityResult decides, and unknown codes do
     * nothing.
     */
    @Override
    public boolean isHandleActivityResult(int requestCode) {
        return true;
    }
}
