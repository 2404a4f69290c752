/*
 * Runs the account side of the SDK for the game: login, logout, account switching and the results
 * that come back from the account screens. Login goes through RxUtil, which picks a fresh random
 * user or a re-login built from the stored Account, and both paths go to VelvonexHttpHelper. The
 * game's login callback is kept in mLoginCallBack, so the account screen's activity result can
 * reach it later. Stored account data lives in AccountManager, and dialogs and EventObservable
 * events report the outcome; setGameContext must come first, since dialogs and activity launches
 * use that context as an Activity.
 */
package com.velvonex.sdk.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.LoginFrom;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.configuration.LoginClsConfiguration;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.IAccountAction;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.logic.LoginFactory;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.ui.account.AccountManagerActivity;
import com.velvonex.sdk.ui.widget.PromptDialog;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.RxUtil;

import java.util.Date;

/**
 * Lazily created singleton; it holds the game context and the callback of the latest login or
 * account-management request.
 */
public class AccountAction implements IAccountAction {
    private static AccountAction instance;
    Context mGameContext;
    /**
     * Set by both invokeLoginUI and accountManage, so a result from the account screens goes to
     * whichever of them was called last.
     */
    ApiCallBack<LoginResult> mLoginCallBack;

    @Override
    public void setGameContext(Context context) {
        // Only the first context is kept and the login configuration runs once; later calls, even
        // with another Activity, are ignored.
        if (mGameContext == null) {
            mGameContext = context;
            // 配置登录入口
            LoginClsConfiguration.getInstance().init(context);
        }
    }

    public static IAccountAction getInstance() {
        if (instance == null) {
            instance = new AccountAction();
        }
        return instance;
    }

    @Override
    public Context getGameContext() {
        return mGameContext;
    }

    @Override
    public void invokeLoginUI(final Context context, final ApiCallBack<LoginResult> apiCallBack) {
        // Kept here because handlerResult reports results from the account screens to this
        // callback.
        mLoginCallBack = apiCallBack;
        RxUtil.getInstance().judgeWhichLogin(context, new RxUtil.JudgeCallback() {
            @Override
            public void goToRandomUser() {
                // The game's callback and mLocalApiCallBack both go to the helper; the local one
                // only adds the failure dialog on LOGIN_FAIL.
                randomUser(context, new Model(context), apiCallBack, mLocalApiCallBack);
            }

            @Override
            public void goToLogin() {
                Account account = AccountManager.newInstance().getAccount();
                Model model = new Model(context);
                // Rebuilds the request from the stored account; getAccount must be non-null here,
                // and getUserType is unboxed, so a null type would throw.
                Integer userType = account.getUserType();
                model.getUser().setUser_type(userType);
                model.getUser().setUser_from(account.getUserFrom());
                // Guests are identified by the device UUID rather than a nickname, and no openid
                // is sent for them.
                if (userType.intValue() == Constants.UserType.GUEST) {
                    model.getUser().setUser_name(DeviceInfo.getInstance(context).getDeviceUUID(context));
                } else {
                    model.getUser().setUser_name(account.getNickName());
                    model.getUser().setOpenid(account.getOpenId());
                }
                model.getUser().setUser_id(account.getUid());
                model.getUser().setAccess_token(account.getTempToken());
                model.getUser().setUser_identification(account.getUserIdentification());
                otherPlatformLogin(context, model, apiCallBack, mLocalApiCallBack);
            }
        });
    }

    @Override
    public ILogin login(Context context, Model model, int loginType, ApiCallBack<LoginResult> apiCallBack) {

        // Returns the chosen login implementation so the caller can keep it, for example to sign
        // out of the same type later.
        ILogin iLogin = LoginFactory.getLoginInstance(loginType);
        iLogin.login(context, model, apiCallBack);
        return iLogin;
    }

    @Override
    public void signOut(Context context, int loginType) {
        ILogin iLogin = LoginFactory.getLoginInstance(loginType);
        iLogin.signOut(context);
    }

    @Override
    public void logout(Context context, ApiCallBack<LoginResult> apiCallBack) {
        try {
            // With no stored account, success is reported without clearing anything; if reading
            // the account throws, the error is logged and the normal clear-and-report path still
            // runs.
            if (AccountManager.newInstance().getAccount() == null) {
                apiCallBack.onFinished(Constants.StatusCode.LOGOUT_SUCCESS,
                        new LoginResult(new Account(), ""));
                return;
            }
        } catch (Exception e) {
            Log.e("logout", e.toString());
            e.printStackTrace();
        }
        logout();
        // The callback always gets LOGOUT_SUCCESS with an empty Account and an empty message,
        // whichever path ran.
        apiCallBack.onFinished(Constants.StatusCode.LOGOUT_SUCCESS, new LoginResult(new Account(), ""));
    }

    protected void logout() {
        AccountManager.newInstance().clearAllUserInfo();
    }

    @Override
    public void onLoginRsp(User user) {
        // Merges the server response into the stored account: the session id becomes the temp
        // token and the uid is copied, then the create time is set to now before saving.
        Account account = AccountManager.newInstance().getAccount();
        Log.d("onLoginRsp before--" + account.toString());
        account.setTempToken(user.getSessionId());
        account.setUid(user.getUid());
        Log.d("onLoginRsp after--" + account.toString());
        account.setCreateTime(new Date());
        AccountManager.newInstance().saveAccount(account, getGameContext());
        AccountManager.newInstance().setUser(user);
        // The success text is formatted with the uid; event 22 then goes to the observers after
        // the user is stored.
        showDialogTip(0, String.format(mGameContext.getResources().getString(R.string.velvonex_google_success), user.getUid()));
        EventMessage eventMessage = new EventMessage(22, getGameContext());
        EventObservable.getInstance().notifyObservers(eventMessage);
    }

    @Override
    public void randomUser(Context context, Model model, ApiCallBack<LoginResult> apiCallBack, ApiCallBack<LoginResult> mLocalApiCallBack) {
        VelvonexHttpHelper.randomUser(context, model, apiCallBack, mLocalApiCallBack);
    }

    @Override
    public void otherPlatformLogin(Context context, Model model, ApiCallBack<LoginResult> apiCallBack, ApiCallBack<LoginResult> mLocalApiCallBack) {
        VelvonexHttpHelper.login(context, model, apiCallBack, mLocalApiCallBack);
    }

    @Override
    public void accountManage(Context context, ApiCallBack<LoginResult> apiCallBack) {
        mLoginCallBack = apiCallBack;
        // With no account the callback gets SWITCH_FAIL at once; otherwise the result arrives
        // later through onActivityResult.
        if (AccountManager.newInstance().getAccount() == null) {
            apiCallBack.onFinished(Constants.StatusCode.SWITCH_FAIL, new LoginResult(new Account(), "account is null"));
        } else {
            Bundle bundle = new Bundle();
            startActivity(bundle, AccountManagerActivity.class);
        }
    }

    @Override
    public int getUserType(Context context) {
        return AccountManager.newInstance().getUserType();
    }

    @Override
    public void bindAccount(Context context, Model model, final ApiCallBack<LoginResult> apiCallBack) {
        VelvonexHttpHelper.bindAccount(context, model, apiCallBack);
    }

    /**
     * Built with each AccountAction; it only shows the failure dialog and sends nothing to the
     * game.
     */
    private ApiCallBack<LoginResult> mLocalApiCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, LoginResult data) {
            if (statusCode == Constants.StatusCode.LOGIN_FAIL) {
                showDialogTip(1, mGameContext.getResources().getString(R.string.velvonex_fail_tip));
            }
        }
    };

    private static final int ACCOUNT_REQUEST_CODE = 1000;

    void startActivity(Bundle bundle, Class<?> clazz) {

        // The empty bundle rides under "action_params"; the launch uses request code 1000 so
        // onActivityResult can pick out its result.
        Intent intent = new Intent();
        intent.putExtra("action_params", bundle);
        intent.setClass(getGameContext(), clazz);

        ((Activity) getGameContext()).startActivityForResult(intent, getActionRequestCode());
        ((Activity) getGameContext()).overridePendingTransition(0, 0);
    }

    @Override
    public int getActionRequestCode() {
        return ACCOUNT_REQUEST_CODE;
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        // Only 1000 matches, so results for other request codes are left to other handlers.
        return requestCode == ACCOUNT_REQUEST_CODE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("AccountAction onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Cancelled screens or a missing Intent are dropped, and the game's callback is not called
        // for them.
        if (resultCode == Activity.RESULT_OK && data != null) {
            handlerResult(data);
        }
    }

    private void handlerResult(Intent data) {
        // A missing "status_code" extra defaults to 1; userInfo may be null if "user_info" is
        // missing, and is passed on as is.
        int status = data.getIntExtra("status_code", 1);
        // 用户数据
        LoginResult userInfo = (LoginResult) data.getSerializableExtra("user_info");
        switch (status) {
            // A failed login sends event 58 and the failure dialog; no success event is sent.
            case Constants.StatusCode.LOGIN_FAIL:
                EventObservable.getInstance().notifyObservers(new EventMessage(58, mGameContext));
                showDialogTip(1, mGameContext.getResources().getString(R.string.velvonex_fail_tip));
                break;
            case Constants.StatusCode.SWITCH_SUCCESS:
                // A switch from the account screens is a new login: the game is told through the
                // account callback it set, then it gets the same tip and event as status 0.
                VelvonexSDK.newInstance().getIAccountActionCallback().onAccountLogout();
            case Constants.StatusCode.LOGIN_SUCCESS:
                saveLoginSuccessEvent(data);
                switchAccountResult(data);
                break;
            default:
                break;
        }
        // Event 42 and the game's callback follow for every status, including ones the switch does
        // not handle.
        EventObservable.getInstance().notifyObservers(new EventMessage(42, mGameContext));
        if (mLoginCallBack != null) {
            mLoginCallBack.onFinished(status, userInfo);
        }
    }

    /**
     * 切换账号结果
     */
    private void switchAccountResult(Intent data) {
        // Needs "user_info" with an account, since its nickname goes into the success dialog.
        LoginFrom loginFrom = (LoginFrom) data.getSerializableExtra("login_from");
        LoginResult userInfo = (LoginResult) data.getSerializableExtra("user_info");
        showDialogTip(0, String.format(mGameContext.getResources().getString(R.string.velvonex_google_success), userInfo.getAccount().getNickName()));
    }

    /**
     * 按账号类型和登录来源发送事件
     */
    private void saveLoginSuccessEvent(Intent data) {
        LoginFrom loginFrom = (LoginFrom) data.getSerializableExtra("login_from");
        LoginResult userInfo = (LoginResult) data.getSerializableExtra("user_info");
        // Picks the event from user type and login source type; for example GOOGLE with source
        // type 2 sends 45. Pairs not listed, such as an unknown source type, send no event.
        int userType = userInfo.getAccount().getUserType();
        // Requires both "user_info" and "login_from" extras, since each branch reads them without
        // a null check.
        if (userType == Constants.UserType.GUEST && loginFrom.getType() == 1) {
            EventObservable.getInstance().notifyObservers(new EventMessage(2, mGameContext));
        } else if (userType == Constants.UserType.GOOGLE && loginFrom.getType() == 1) {
            EventObservable.getInstance().notifyObservers(new EventMessage(4, mGameContext));
        } else if (userType == Constants.UserType.FACEBOOK && loginFrom.getType() == 1) {
            EventObservable.getInstance().notifyObservers(new EventMessage(3, mGameContext));
        } else if (userType == Constants.UserType.OFFICIAL && loginFrom.getType() == 1) {
            EventObservable.getInstance().notifyObservers(new EventMessage(5, mGameContext));
        } else if (userType == Constants.UserType.GUEST && loginFrom.getType() == 2) {
            EventObservable.getInstance().notifyObservers(new EventMessage(43, mGameContext));
        } else if (userType == Constants.UserType.GOOGLE && loginFrom.getType() == 2) {
            EventObservable.getInstance().notifyObservers(new EventMessage(45, mGameContext));
        } else if (userType == Constants.UserType.FACEBOOK && loginFrom.getType() == 2) {
            EventObservable.getInstance().notifyObservers(new EventMessage(44, mGameContext));
        } else if (userType == Constants.UserType.OFFICIAL && loginFrom.getType() == 2) {
            EventObservable.getInstance().notifyObservers(new EventMessage(46, mGameContext));
        } else if (userType == Constants.UserType.FACEBOOK && loginFrom.getType() == 3) {
            EventObservable.getInstance().notifyObservers(new EventMessage(7, mGameContext));
        } else if (userType == Constants.UserType.GOOGLE && loginFrom.getType() == 3) {
            EventObservable.getInstance().notifyObservers(new EventMessage(8, mGameContext));
        } else if (userType == Constants.UserType.OFFICIAL && loginFrom.getType() == 3) {
            EventObservable.getInstance().notifyObservers(new EventMessage(9, mGameContext));
        } else if (userType == Constants.UserType.GUEST && loginFrom.getType() == 3) {
            EventObservable.getInstance().notifyObservers(new EventMessage(71, mGameContext));
        }
    }

    private void showDialogTip(int type, String message) {
        // The dialog is shown only when the context is an Activity still alive; callers pass 0
        // with success text and 1 with failure text.
        if (mGameContext != null && !((Activity) mGameContext).isFinishing()
                && !((Activity) mGameContext).isDestroyed()) {
            PromptDialog dialog = new PromptDialog(mGameContext, type, message);
            dialog.show();
        }
    }
}
