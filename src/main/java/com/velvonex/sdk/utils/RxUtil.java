/*
 * Decides, behind a progress dialog, whether the last-used account can be logged in or a random
 * user must be used. judgeWhichLogin starts loading the last account if none is available, then
 * polls AccountManager's availability check up to four times, 500 ms apart. The first true result
 * stops polling and, after a recheck, leads to goToLogin. Four false results or an error lead to
 * goToRandomUser. The progress dialog is hidden on every path that calls back.
 */
package com.velvonex.sdk.utils;

import android.content.Context;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.widget.DialogHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxUtil {

    private static RxUtil instance;

    /**
     * One subscription handle shared by the singleton. A second judgeWhichLogin call made before
     * the first one ends replaces it.
     */
    private Disposable mDisposable;

    private RxUtil() {
    }

    public static synchronized RxUtil getInstance() {
        if (instance == null) {
            synchronized (RxUtil.class) {
                instance = new RxUtil();
            }
        }
        return instance;
    }

    public void judgeWhichLogin(final Context context, final JudgeCallback callback) {
        DialogHelper.showProgressDialog(context, R.string.velvonex_last_account_loading);
        if (!AccountManager.newInstance().judgeAccountAvailable(context)) {
            // Starts loading the last account; the polling below waits for that account to become
            // available.
            AccountManager.newInstance().initLastLoginAccount(context);
        }
        // Emits 0 to 3 at 0, 500, 1000 and 1500 ms and then completes. After observeOn, the map
        // and each availability check run on the main thread.
        Observable
                .intervalRange(0, 4, 0, 500, TimeUnit.MILLISECONDS)
                .take(4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Boolean>() {
                    @Override
                    public Boolean apply(Long aLong) throws Exception {
                        return AccountManager.newInstance().judgeAccountAvailable(context);
                    }
                })
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Log.d("onNext done ++ " + aBoolean);
                        // A false tick is ignored and polling goes on to the next tick.
                        if (aBoolean == Boolean.FALSE) {
                            return;
                        }
                        if (aBoolean == false) {
                            return;
                        }
                        // Disposing on the first true value stops the later ticks and keeps
                        // onComplete from also firing.
                        if (!mDisposable.isDisposed()) {
                            mDisposable.dispose();
                        }
                        DialogHelper.hideProgressDialog();
                        // Availability is checked again here, so if the account became unavailable
                        // after the tick, the random-user path is taken.
                        if (!AccountManager.newInstance().judgeAccountAvailable(context)) {
                            //no last account
                            callback.goToRandomUser();
                            return;
                        }
                        //have last account
                        callback.goToLogin();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("onError ++ " + e.getMessage());
                        // An error is handled the same way as finding no account.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        Log.d("onComplete ++ has not last account");
                        if (!mDisposable.isDisposed()) {
                            mDisposable.dispose();
                        }
                        DialogHelper.hideProgressDialog();
                        callback.goToRandomUser();
                    }
                });
    }

    public interface JudgeCallback {
        void goToLogin();

        void goToRandomUser();
    }
}
