/*
 * Signs a user in with Facebook and hands the caller an Account built from the answer. login keeps
 * the activity, the callback and a new callback manager in fields, registers them with
 * LoginManager, starts the login and shows a progress dialog. The host activity must pass its
 * results to onActivityResult, which forwards them to that manager so the registered callback can
 * hide the dialog and answer.
 */
package com.velvonex.sdk.logic;

import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import java.util.Collections;

/**
 * Facebook sign-in through LoginManager. The result comes back through onActivityResult into the
 * callback manager. Callback codes are 16 on success (nick name and user name are the Facebook
 * name, open id the Facebook user id, temp token the access token) and 17 on failure or cancel.
 */
public class FacebookLogin implements ILogin {

    private BaseActivity mActivity;
    private ApiCallBack<LoginResult> mApiCallBack;
    private CallbackManager mCallbackManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until the first login, so results that arrive before one are dropped.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void login(Context context, Model userInfo, ApiCallBack<LoginResult> callBack) {
        Log.d("FacebookLogin login");
        // The context must be a BaseActivity: it shows and hides the progress dialog and starts
        // the Facebook login screen.
        mActivity = (BaseActivity) context;
        //需要先登出
        signOut(mActivity);
        mApiCallBack = callBack;
        // Made anew on each login, so results are forwarded only to the manager of the latest
        // call.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<com.facebook.login.LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        mActivity.hideMyDialog();
                        AccessToken accessToken = loginResult.getAccessToken();
                        String name = Profile.getCurrentProfile().getName();
                        Account account = new Account();
                        account.setNickName(name);
                        account.setUserName(name);
                        account.setOpenId(accessToken.getUserId());
                        account.setTempToken(accessToken.getToken());
                        mApiCallBack.onFinished(Constants.StatusCode.FACEBOOK_LOGIN_SUCCESS, new LoginResult(account, ""));
                    }

                    @Override
                    public void onCancel() {
                        mActivity.hideMyDialog();
                        // Cancel and error both give 17 with an empty Account; only the message
                        // tells them apart.
                        mApiCallBack.onFinished(Constants.StatusCode.FACEBOOK_LOGIN_FAIL, new LoginResult(new Account(), "facebook login cancel"));
                    }

                    @Override
                    public void onError(FacebookException error) {
                        mActivity.hideMyDialog();
                        Log.e("FacebookLogin onError : " + error.getMessage());
                        mApiCallBack.onFinished(Constants.StatusCode.FACEBOOK_LOGIN_FAIL, new LoginResult(new Account(), "facebook login fail"));
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Collections.singletonList("public_profile"));
        // Each of the three callback branches hides this dialog before it answers.
        mActivity.showMyDialog(R.string.velvonex_login_process);
    }

    @Override
    public void signOut(Context context) {
        // The context is not used; only the LoginManager session is cleared.
        LoginManager.getInstance().logOut();
    }
}
