/*
 * Contract for a sign-in provider that answers through the callback and takes activity results.
 */
package com.velvonex.sdk.iapi.account;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

/**
 * A third-party sign-in (Facebook answers 16/17, Google 18/19).
 */
public interface ILogin {

    void login(Context context, Model model, ApiCallBack<LoginResult> callback);

    void signOut(Context context);

    /**
     * Receives the results of screens the provider starts.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
