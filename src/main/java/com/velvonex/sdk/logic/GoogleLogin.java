/*
 * Runs a Google sign-in from an activity and turns the outcome into a LoginResult passed to one
 * ApiCallBack. login signs out, builds the API client once, starts the sign-in screen for request
 * code 1 and shows a progress dialog. onActivityResult then feeds the returned intent to
 * handleSignInResult, which hides the dialog and reports either the account's name, email and ID
 * or a failure. A connection failure is reported through the same callback. The activity and
 * callback are kept in fields between these calls, so login must run before either result arrives.
 */
package com.velvonex.sdk.logic;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.google.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

public class GoogleLogin implements ILogin, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the sign-in screen. Results with any other code pass through
     * onActivityResult untouched.
     */
    private static final int RC_SIGN_IN = 1;
    private GoogleApiClient mGoogleApiClient;
    private BaseActivity mActivity;
    private ApiCallBack<LoginResult> mApiCallBack;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void login(Context context, Model userInfo, ApiCallBack<LoginResult> callBack) {
        Log.d("GoogleLogin login");

        // The context must be a BaseActivity, because the dialog methods and the client builder
        // both need it. Any other Context throws ClassCastException.
        mActivity = (BaseActivity) context;
        //需要先登出
        signOut(mActivity);
        mApiCallBack = callBack;
        // initGoogle reads mActivity, so it has to follow the assignment above.
        initGoogle();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        mActivity.showMyDialog(R.string.velvonex_google_connect_process);
    }

    @Override
    public void signOut(Context context) {
        GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_SIGN_IN;
        GoogleSignInClient signInClient = GoogleSignIn.getClient(context, gso);
        signInClient.signOut();
    }

    private void initGoogle(){

        // The client is built only once per GoogleLogin, so a later login reuses the client bound
        // to the first login's activity.
        if (mGoogleApiClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {

        mActivity.hideMyDialog();
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // A successful result that has no account is reported with the general LOGIN_FAIL code
            // rather than GOOGLE_LOGIN_FAIL.
            if (acct == null) {
                mApiCallBack.onFinished(
                        Constants.StatusCode.LOGIN_FAIL,
                        new LoginResult(
                                new Account(),
                                "GoogleSignInAccount is null" )
                );
                return;
            }
            Log.d("acct.getDisplayName() = " + acct.getDisplayName());
            Log.d("acct.getEmail() = " + acct.getEmail());
            Log.d("acct.getId() = " + acct.getId());

            Account account = new Account();
            account.setNickName(acct.getDisplayName());
            account.setUserName(acct.getEmail());
            account.setOpenId(acct.getId());
            // An empty message marks success. The Account carries only the nick name, user name
            // and open ID.
            mApiCallBack.onFinished(Constants.StatusCode.GOOGLE_LOGIN_SUCCESS, new LoginResult(account, ""));
        } else {
            mApiCallBack.onFinished( Constants.StatusCode.GOOGLE_LOGIN_FAIL, new LoginResult(new Account(), "google login fail"));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // mActivity and mApiCallBack are set by login, so this assumes login has already run.
        mActivity.hideMyDialog();
        String errorMsg = connectionResult.getErrorMessage();
        Log.e("GoogleLogin onConnectionFailed : " + errorMsg);
        mApiCallBack.onFinished( Constants.StatusCode.GOOGLE_LOGIN_FAIL, new LoginResult(new Account(), "google onConnectionFailed"));
    }
}
