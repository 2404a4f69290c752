/*
 * Holds the signed-in User and Account in one shared instance and keeps the Account in step with a
 * local database. Loading the last login account and saving an account both run the database work
 * on an io thread and deliver the result on the main thread, so the database side finishes after
 * the calling method has returned. clearAllUserInfo drops both fields together with the current
 * Facebook access token.
 */
package com.velvonex.sdk.logic;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.database.api.CustomizeConsumer;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.database.util.ObservableHelper;
import com.velvonex.sdk.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AccountManager {

    private static AccountManager mInstance;
    private User user;
    private Account mAccount;

    protected AccountManager() {
    }

    /**
     * The first call creates the instance, and every later call returns that same one.
     */
    public static AccountManager newInstance() {

        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    public User getUser() {
        if (user == null) {
            Log.d("AccountManager getUser is null");
        }
        return user;
    }

    public Account getAccount() {
        if (mAccount == null) {
            Log.d("AccountManager getAccount is null");
        }
        return mAccount;
    }

    /**
     * Loads the stored last login account only when none is held and the context is an Activity,
     * because the Application it needs comes from the Activity. In the other cases it only logs.
     */
    public void initLastLoginAccount(Context context) {
        if (mAccount != null) {
            Log.d("initLastLoginAccount == initLastLoginAccount is not null");
        } else if (!(context instanceof Activity)) {
            Log.d("initLastLoginAccount fail , context not instanceof Activity");
        } else {
            Activity activity = (Activity) context;
            getLastLoginAccount(activity, new CustomizeConsumer<Account>() {
                @Override
                public void accept(Account account) {
                    // The load finishes on the main thread after this method returns, so an
                    // account set in the meantime, for example by saveAccount, is kept rather than
                    // overwritten.
                    if (mAccount != null) {
                        Log.d("getLastLoginAccount there is account already here");
                        return;
                    }
                    // When nothing is stored, an empty Account is held, so getAccount stops
                    // returning null even though no user has logged in.
                    if (account == null) {
                        account = new Account();
                    }
                    mAccount = account;
                }
            });
        }
    }

    /**
     * Sets the in-memory account first, so getAccount sees it at once while the database write is
     * still running.
     */
    public void saveAccount(Account account, Context context) {
        setAccount(account);
        this.saveAccountInDb(account, context);
    }

    public void clearAllUserInfo() {
        setAccount(null);
        setUser(null);
        AccessToken.setCurrentAccessToken(null);
    }

    public void getLastLoginAccount(Activity activity, CustomizeConsumer<Account> accountConsumer) {

        Observable
                .create(ObservableHelper
                        .getInstance(activity.getApplication())
                        .getLastLoginAccount()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accountConsumer);
    }

    public void saveAccountInDb(@NonNull Account account, Context context) {

        // The context is cast to Activity, so any other Context throws ClassCastException here
        // before anything is written.
        Observable
                .create(
                        ObservableHelper
                                .getInstance(((Activity) context).getApplication())
                                .saveAccountObservable(account))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomizeConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        Log.d("save account into db success == " + isSuccess);
                    }
                });
    }

    /**
     * 判断前台是否有账号生成
     * 如果前台存在account但是没有usertype的话，就为不可用
     * 可用的表示为已经登录过至少一次的账号
     */
    public boolean judgeAccountAvailable(Context context) {

        // Reads the shared instance rather than this. The two are the same whenever this object
        // came from newInstance.
        if (newInstance().getAccount() != null && newInstance().getAccount().getUserType() != null) {
            return true;
        }
        return false;
    }

    /**
     *  获取用户登录态，没有账号时返回 -1
     */
    public int getUserType() {
        Account account = getAccount();
        // A null user type counts the same as no account, so both cases give -1. Otherwise the
        // boxed value is unboxed and returned.
        if (account == null || account.getUserType() == null) {
            return -1;
        }
        return account.getUserType();
    }

}
