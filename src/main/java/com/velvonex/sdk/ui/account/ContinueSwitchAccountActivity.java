/*
 * Switches to another account by signing in with Facebook or Google. A provider tap starts the
 * sign-in and posts an event. On third-party success, otherPlatformLogin sends a login request
 * through AccountAction.otherPlatformLogin, and LOGIN_SUCCESS closes the screen with
 * SWITCH_SUCCESS and the new LoginResult. Unlike BindAccountActivity, it disables no buttons, and
 * it ends the flow on success instead of staying open.
 */
package com.velvonex.sdk.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.PromptDialog;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

public class ContinueSwitchAccountActivity extends BaseActivity implements View.OnClickListener {

    private Button mFacebookBtn;
    private Button mGoogleBtn;
    private ImageView mClose;
    private ImageView mBack;
    private Context mContext;

    /**
     * Holds the latest sign-in and stays null until a provider is tapped, so onActivityResult
     * forwards nothing before then.
     */
    private ILogin mILogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.velvonex_continue_switch_account);
        initVariable();
        initListener();
        initView();
    }

    @Override
    public <T> void handlerResult(int statusCode, T data) {
        LoginResult loginResult = (LoginResult) data;
        Intent intent = new Intent();
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", statusCode);
        intent.putExtra("show_auto_login_dialog", true);
        intent.putExtra("login_from", new LoginFrom(3));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initVariable() {
        mFacebookBtn = findViewById(R.id.facebook_btn);
        mGoogleBtn = findViewById(R.id.google_btn);
        mClose = findViewById(R.id.account_btn_close);
        mBack = findViewById(R.id.account_btn_back);
    }

    @Override
    public void initListener() {
        mGoogleBtn.setOnClickListener(this);
        mFacebookBtn.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.facebook_btn) {
            mILogin = AccountAction.getInstance().login(this, new Model(this), Constants.LoginType.FACEBOOK, mApiCallBack);
            // The event is posted right after the sign-in is started, with a different message
            // number for each provider.
            EventObservable.getInstance().notifyObservers(new EventMessage(53, this));
        } else if (id == R.id.google_btn) {
            mILogin = AccountAction.getInstance().login(this, new Model(this), Constants.LoginType.GOOGLE, mApiCallBack);
            EventObservable.getInstance().notifyObservers(new EventMessage(54, this));
        } else if (id == R.id.account_btn_close) {
            LoginResult loginResult = new LoginResult(new Account(), getString(R.string.velvonex_cancel));
            handlerResult(Constants.StatusCode.SWITCH_CANCEL, loginResult);
        } else if (id == R.id.account_btn_back) {
            Account account = AccountManager.newInstance().getAccount();
            // Back mirrors the route into this screen: AccountManagerActivity opens it directly
            // for bound accounts, and SwitchAccountActivity opens it for unbound ones.
            if (account.getIsBindFacebook() || account.getIsBindGoogle()) {
                startActivityForResult(AccountManagerActivity.class, new Bundle());
            } else {
                startActivityForResult(SwitchAccountActivity.class, new Bundle());
            }
        }
    }

    /**
     * Handles the sign-in codes first and the later login codes second; any unlisted code falls to
     * default and is ignored.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {

        @Override
        @SuppressLint("StringFormatInvalid")
        public void onFinished(int statusCode, LoginResult loginResult) {
            Log.d("ContinueSwitchAccountActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + loginResult);
            switch (statusCode) {
                // 16/18: third-party sign-in returned, now log in with it; 17/19: third-party sign-in failed
                case Constants.StatusCode.FACEBOOK_LOGIN_SUCCESS:
                    otherPlatformLogin(loginResult, Constants.LoginType.FACEBOOK);
                    break;
                case Constants.StatusCode.FACEBOOK_LOGIN_FAIL:
                    // Uses the Google-failure string resource with the platform name filled in, so
                    // a Facebook failure reuses the same text.
                    showDialogTip(1, String.format(
                            getResources().getString(R.string.velvonex_google_fail), "facebook"));
                    break;
                case Constants.StatusCode.GOOGLE_LOGIN_SUCCESS:
                    otherPlatformLogin(loginResult, Constants.LoginType.GOOGLE);
                    break;
                case Constants.StatusCode.GOOGLE_LOGIN_FAIL:
                    showDialogTip(1, String.format(
                            getResources().getString(R.string.velvonex_google_fail), "google"));
                    break;
                case Constants.StatusCode.LOGIN_SUCCESS:
                    // The progress dialog from otherPlatformLogin is closed before finishing or
                    // before showing the error.
                    hideMyDialog();
                    // LOGIN_SUCCESS is reported to the caller as SWITCH_SUCCESS, together with the
                    // new login result.
                    handlerResult(Constants.StatusCode.SWITCH_SUCCESS, loginResult);
                    break;
                case Constants.StatusCode.LOGIN_FAIL:
                    hideMyDialog();
                    showDialogTip(1, loginResult.getMessage());
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Like BindAccountActivity.otherPlatformLogin, but it also sends the nick name and calls
     * otherPlatformLogin instead of bindAccount. The stored account's uid, temp token and
     * identification go with the provider's user name and open id. Only Facebook copies the
     * sign-in's temp token into the Facebook access token.
     */
    private void otherPlatformLogin(LoginResult loginResult, int loginId) {
        Account account = AccountManager.newInstance().getAccount();
        Model model = new Model(this);
        if (loginId == Constants.LoginType.FACEBOOK) {
            Log.d("facebook login request");
            model.getUser().setUser_type(Constants.UserType.FACEBOOK);
            model.getUser().setUser_from("facebook");
            model.getFacebook().setAccess_token(loginResult.getAccount().getTempToken());
        } else if (loginId == Constants.LoginType.GOOGLE) {
            Log.d("google login request");
            model.getUser().setUser_type(Constants.UserType.GOOGLE);
            model.getUser().setUser_from("google");
        }
        model.getUser().setNick_name(loginResult.getAccount().getNickName());
        model.getUser().setUser_name(loginResult.getAccount().getUserName());
        model.getUser().setOpenid(loginResult.getAccount().getOpenId());
        model.getUser().setAccess_token(account.getTempToken());
        model.getUser().setUser_id(account.getUid());
        model.getUser().setUser_identification(account.getUserIdentification());
        showMyDialog(R.string.velvonex_login_process);
        // The last argument is null, and mApiCallBack then receives LOGIN_SUCCESS or LOGIN_FAIL.
        AccountAction.getInstance().otherPlatformLogin(mContext, model, mApiCallBack, null);
    }

    private void showDialogTip(int dialogTipId, String desc) {
        new PromptDialog(this, dialogTipId, desc).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the current sign-in so that it can report back through
        // mApiCallBack.
        if (mILogin != null) {
            mILogin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
