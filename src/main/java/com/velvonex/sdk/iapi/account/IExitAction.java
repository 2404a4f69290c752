package com.velvonex.sdk.iapi.account;

import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;

/**
 * The exit module: answers 14 (exit the game) or 15 (continue).
 */
public interface IExitAction extends IAction {

    void invokeExitUI(ApiCallBack<ExitResult> apiCallBack);
}
