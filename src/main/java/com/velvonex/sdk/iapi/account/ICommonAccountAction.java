package com.velvonex.sdk.iapi.account;

import android.content.Context;

import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

/**
 * Account operations for the SDK. randomUser and otherPlatformLogin take a second callback,
 * callbackFail, that hears only of failures.
 */
public interface ICommonAccountAction extends IAction {

    /**
     * 退出登录
     */
    void signOut(Context context, int loginType);


    /**
     * 登录
     * @param context context
     * @param model model
     * @param loginWay login way
     * @param callback callback
     * @return ILogin
     */
    ILogin login(Context context, Model model, int loginWay, ApiCallBack<LoginResult> callback);


    /**
     * 登录启动页面
     * @param context context
     * @param callback  callback
     *
     */
    void invokeLoginUI(Context context, ApiCallBack<LoginResult> callback);


    /**
     * 登出
     * @param context context
     * @param callback callback
     */
    void logout(Context context, ApiCallBack<LoginResult> callback);


    /**
     * account manage
     * @param context context
     * @param callback callback
     */
    void accountManage(Context context, ApiCallBack<LoginResult> callback);


    /**
     * 绑定账号
     * @param context context
     * @param model model
     * @param callback callback
     */
    void bindAccount(Context context, Model model, ApiCallBack<LoginResult> callback);

    /**
     * 随机登录
     * @param context context
     * @param model model
     * @param callback callback
     */
    void randomUser(Context context, Model model, ApiCallBack<LoginResult> callback, ApiCallBack<LoginResult> callbackFail);

    /**
     * 第三方登录
     * @param context context
     * @param model model
     * @param callback callback
     */
    void otherPlatformLogin(Context context, Model model, ApiCallBack<LoginResult> callback, ApiCallBack<LoginResult> callbackFail);

    /**
     * 刷新登录结果
     * @param user user
     */
    void onLoginRsp(User user);

    /**
     * 获取用户类型
     * @param context context
     * @return type
     */
    int getUserType(Context context);

}
