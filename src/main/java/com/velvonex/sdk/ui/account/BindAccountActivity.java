/*
 * Binds the signed-in account to Facebook or Google. Tapping a provider starts its sign-in through
 * AccountAction.login and keeps the returned ILogin, so onActivityResult can hand it the sign-in's
 * activity result. The shared mApiCallBack then drives two stages. A successful third-party
 * sign-in makes otherPlatformLogin send a bind request built from that result plus the stored
 * account. The bind outcome then either disables the bound provider's button or shows an error
 * dialog. Close returns SWITCH_CANCEL through handlerResult, and back reopens whichever screen led
 * here.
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
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.PromptDialog;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

public class BindAccountActivity extends BaseActivity implements View.OnClickListener {

    private Button mGoogleBtn;
    private Button mFacebookBtn;
    private ImageView mClose;
    private ImageView mBack;
    private Context mContext;

    /**
     * True only when SwitchAccountActivity opened this screen with the from_swith_account flag; it
     * decides where the back button goes.
     */
    private boolean fromSwitchAccount;
    /**
     * Replaced on each provider tap and null until the first one, so onActivityResult forwards
     * nothing before a sign-in has started.
     */
    private ILogin mILogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.velvonex_bind_account);
        initIntent();
        initVariable();
        initListener();
        initView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("action_params");
        // The key keeps its spelling and must match the one SwitchAccountActivity writes; when it
        // is absent, getBoolean returns the false default.
        boolean isFromSwitchAccount = bundle.getBoolean("from_swith_account", false);
        if (isFromSwitchAccount) {
            fromSwitchAccount = true;
        }
    }

    @Override
    public void initVariable() {
        mGoogleBtn = findViewById(R.id.google_btn);
        mFacebookBtn = findViewById(R.id.facebook_btn);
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
        // Providers already bound are disabled when the screen opens, so only unbound ones can
        // start a bind. setDialogTip does the same after a new bind succeeds.
        Account account = AccountManager.newInstance().getAccount();
        if (account.getIsBindFacebook()) {
            mFacebookBtn.setEnabled(false);
            mFacebookBtn.setBackground(getResources().getDrawable(R.drawable.velvonex_btn_facebook_dis));
        }
        if (account.getIsBindGoogle()) {
            mGoogleBtn.setEnabled(false);
            mGoogleBtn.setBackground(getResources().getDrawable(R.drawable.velvonex_btn_google_dis));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.facebook_btn) {
            // Each tap overwrites mILogin, so only the latest sign-in receives onActivityResult.
            mILogin = AccountAction.getInstance().login(this, new Model(this), Constants.LoginType.FACEBOOK, mApiCallBack);
        } else if (id == R.id.google_btn) {
            mILogin = AccountAction.getInstance().login(this, new Model(this), Constants.LoginType.GOOGLE, mApiCallBack);
        } else if (id == R.id.account_btn_close) {
            LoginResult loginResult = new LoginResult(new Account(), getString(R.string.velvonex_cancel));
            handlerResult(Constants.StatusCode.SWITCH_CANCEL, loginResult);
        } else if (id == R.id.account_btn_back) {
            // The back target mirrors how this screen was reached: SwitchAccountActivity sets the
            // flag and AccountManagerActivity does not.
            if (fromSwitchAccount) {
                startActivityForResult(SwitchAccountActivity.class, new Bundle());
            } else {
                startActivityForResult(AccountManagerActivity.class, new Bundle());
            }
        }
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

    /**
     * One callback serves both stages, so sign-in status codes and bind status codes all arrive
     * here.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {

        @Override
        @SuppressLint("StringFormatInvalid")
        public void onFinished(int statusCode, LoginResult loginResult) {
            Log.d("BindAccountActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + loginResult);
            switch (statusCode) {
                case Constants.StatusCode.BIND_SUCCESS:
                    // The progress dialog was shown by otherPlatformLogin before the bind request,
                    // so it is hidden before the result dialog appears.
                    hideMyDialog();
                    setDialogTip(loginResult, Constants.StatusCode.BIND_SUCCESS);
                    break;

                case Constants.StatusCode.BIND_FAIL:
                    hideMyDialog();
                    showDialogTip(1, loginResult.getMessage());
                    break;
                // 16/18: third-party sign-in returned, now bind it; 17/19: third-party sign-in failed
                case Constants.StatusCode.FACEBOOK_LOGIN_SUCCESS:
                    otherPlatformLogin(loginResult, Constants.LoginType.FACEBOOK);

                    break;
                case Constants.StatusCode.FACEBOOK_LOGIN_FAIL:
                    // Sign-in failures show the generic bind-fail text rather than a provider
                    // message. No progress dialog is open at this stage, so nothing is hidden.
                    showDialogTip(1, getResources()
                            .getString(R.string.velvonex_bind_fail));
                    break;

                case Constants.StatusCode.GOOGLE_LOGIN_SUCCESS:
                    otherPlatformLogin(loginResult, Constants.LoginType.GOOGLE);
                    break;
                case Constants.StatusCode.GOOGLE_LOGIN_FAIL:
                    showDialogTip(1, getResources()
                            .getString(R.string.velvonex_bind_fail));
                    break;
            }
        }
    };

    /**
     * Chooses the button from the user type in the bind result: the Facebook type disables
     * Facebook, and any other type disables Google.
     */
    private void setDialogTip(LoginResult loginResult, int statusCode) {
        int userType = loginResult.getAccount().getUserType();
        if (statusCode == Constants.StatusCode.BIND_SUCCESS) {
            // user type 3 is Facebook
            if (userType == Constants.UserType.FACEBOOK) {
                mFacebookBtn.setEnabled(false);
                mFacebookBtn.setBackground(getResources().getDrawable(R.drawable.velvonex_btn_facebook_dis));
            } else {
                mGoogleBtn.setEnabled(false);
                mGoogleBtn.setBackground(getResources().getDrawable(R.drawable.velvonex_btn_google_dis));
            }
            // Dialog id 0 is passed here, while every failure path passes 1; the text is the
            // message from the bind result.
            showDialogTip(0, loginResult.getMessage());
        } else {
            showDialogTip(1, getResources()
                    .getString(R.string.velvonex_bind_fail));
        }
    }

    /**
     * Builds the bind request. The user name and open id come from the sign-in result, while the
     * user id, temp token and identification come from the stored account. Only the Facebook
     * branch copies the sign-in's temp token into the Facebook access token.
     */
    private void otherPlatformLogin(LoginResult loginResult, int loginId) {
        Model model = new Model(this);
        Account account = AccountManager.newInstance().getAccount();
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


        model.getUser().setUser_name(loginResult.getAccount().getUserName());
        model.getUser().setOpenid(loginResult.getAccount().getOpenId());
        model.getUser().setUser_id(account.getUid());
        model.getUser().setAccess_token(account.getTempToken());
        model.getUser().setUser_identification(account.getUserIdentification());
        showMyDialog(R.string.velvonex_login_process);
        // The same mApiCallBack then receives BIND_SUCCESS or BIND_FAIL.
        AccountAction.getInstance().bindAccount(mContext, model, mApiCallBack);
    }

    private void showDialogTip(int dialogTipId, String desc) {
        PromptDialog promptDialog = new PromptDialog(this, dialogTipId, desc);
        promptDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the activity result to the current sign-in, but only once a provider tap has set
        // mILogin.
        if (mILogin != null) {
            mILogin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
