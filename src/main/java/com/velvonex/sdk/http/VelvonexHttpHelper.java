/*
 * Sends this SDK's requests to its backend as static, asynchronous Retrofit calls and turns each
 * JSON reply into a status code on an ApiCallBack listener. Most methods sign a Model in
 * createResponseBody and send it through a fresh client from getRequestApi, which tags the request
 * with the device language. They then read the reply's ret/content/msg envelope, where ret "1"
 * means success. The four Facebook-related calls build their own Retrofit against the SDK or data
 * URL and send a signed parameter map or a hand-built JSON body. Login replies are saved through
 * AccountManager and announced to observers. randomUser registers a guest and then chains into
 * login, while confirmOrderInfo retries through the shared static RETRY_COUNT.
 */
package com.velvonex.sdk.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.UrlParamsUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * 所有和SDK后台有关的http请求都在此类中
 */
public class VelvonexHttpHelper {
    /**
     * JSON keys read from backend replies; BIND names the flag inside content that tells whether a
     * bind request actually linked the account, while SESSION_ID and USER_IDENTIFICATION come from
     * content.user after a login or guest registration.
     */
    private static final String BIND = "bind";
    private static final String USER_IDENTIFICATION = "user_identification";
    private static final String SESSION_ID = "session_id";
    private static final String USER = "user";
    /**
     * ret, content and msg form the reply envelope parsed below: ret is read as a string and
     * compared to codes such as "1", content holds the payload object and msg the server text
     * passed to callers. getString and getJSONObject throw JSONException on a missing key, and
     * every handler that parses a reply catches that and reports a failure code.
     */
    private static final String RET = "ret";
    private static final String CONTENT = "content";
    private static final String MSG = "msg";
    /**
     * These two flags are read with optBoolean, so a missing or non-boolean value becomes false
     * instead of failing the whole login.
     */
    private static final String BIND_GOOGLE = "is_bind_google";
    private static final String BIND_FACEBOOK = "is_bind_facebook";
    //确认订单的当前重试次数
    private static int RETRY_COUNT = 1;

    /**
     * 此方法调用时才会生成retrofit request，并在Header中添加语言
     *
     * @return
     */
    private static RequestApi getRequestApi(Context context) {
        // A new OkHttpClient and Retrofit are built on every call, so the API URL is read from
        // CoreConfig per request and nothing is shared between calls. Retrofit rejects a base URL
        // whose path does not end in '/', so the configured URL has to keep that form.
        String apiUrl = CoreConfig.getInstance(context).getApiUrl();
        Log.d("current http url == " + apiUrl);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // As a network interceptor, it runs on each request actually sent over the wire, including
        // redirects and retries. The language is read when the request goes out, not when the
        // client is built.
        OkHttpClient mOkHttpClient = builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                //设置语言
                requestBuilder.addHeader("Accept-Language", StringUtil.getLocalLanguage());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        }).build();
        // No converter factory is registered, so request bodies and replies stay as raw OkHttp
        // RequestBody and ResponseBody objects, which Retrofit handles on its own; all JSON
        // parsing is done by hand in the callbacks below.
        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(apiUrl)
                .build();
        // Each RequestApi method returns a Call bound to this client; the callers below run it
        // once with enqueue, so replies arrive asynchronously.
        return retrofit.create(RequestApi.class);
    }

    /**
     * 根据返回的code 定义相关的错误信息
     *
     * @param code
     * @return
     */
    private static String getErrorMsg(Context context, int code, Object... arg) {
        // code is a string resource id, not an HTTP status, and arg is passed on as format
        // arguments; getErrorMsg(context, R.string.velvonex_net_error, 500) formats the number 500
        // into that resource's text.
        return context.getString(code, arg);
    }

    /**
     * @param context
     * @param model       params to request
     * @param apiCallBack http connect callback
     */
    public static void login(final Context context, final Model model,
                             final ApiCallBack<LoginResult> apiCallBack,
                             final ApiCallBack<LoginResult> mLocalApiCallBack) {
        // createResponseBody signs and serialises the model before the call is built, so the sign
        // matches the fields sent.
        Call<ResponseBody> call = getRequestApi(context).login(VelvonexHttpHelper.createResponseBody(context, model));
        // The Account is made up front with only user_from set, so the ret-failure and
        // parse-failure results below still report where the login came from; the non-200 and
        // network-failure paths use a blank Account instead.
        final Account account = new Account();
        account.setUserFrom(model.getUser().getUser_from());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper login onSuccess," + "the statusCode is " + response.code());
                // Any status other than exactly 200 fails before the body is touched; for non-2xx
                // codes Retrofit leaves body() null and puts the payload in errorBody(). Only
                // apiCallBack hears about this case, not mLocalApiCallBack.
                if (response.code() != 200) {
                    apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new Account(),
                            getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }

                try {
                    // string() reads the whole body and closes it, so the reply can be consumed
                    // only once and is kept in responseString.
                    String responseString = response.body().string();
                    JSONObject result = new JSONObject(responseString);
                    Log.d("response ret = " + result.optString(RET));
                    // getString converts a non-string value to text, so a numeric 1 in the JSON
                    // still compares equal to "1", while a missing ret throws and is reported as a
                    // server error.
                    String ret = result.getString(RET);
                    // On ret "1" the account is filled from two sources: name, user name, email,
                    // openid and type come from the request model, while session id,
                    // identification and both bind flags come from content.user. It is then saved
                    // before observers and apiCallBack are told.
                    if (ret.equals("1")) {
                        JSONObject content = result.getJSONObject(CONTENT);
                        JSONObject userJson = content.getJSONObject(USER);
                        account.setNickName(model.getUser().getNick_name());
                        account.setUserName(model.getUser().getUser_name());
                        account.setEmail(model.getUser().getEmail());
                        account.setOpenId(model.getUser().getOpenid());
                        // The server's session id becomes the temp token; optString yields an
                        // empty string when it is absent instead of throwing.
                        account.setTempToken(userJson.optString(SESSION_ID));
                        account.setUserType(model.getUser().getUser_type());
                        account.setCreateTime(new Date());
                        account.setUserIdentification(userJson.optString(USER_IDENTIFICATION));
                        account.setUserFrom(model.getUser().getUser_from());
                        account.setBindGoogle(userJson.optBoolean(BIND_GOOGLE));
                        account.setBindFacebook(userJson.optBoolean(BIND_FACEBOOK));
                        AccountManager.newInstance().saveAccount(account, context);

                        // Event code 23 goes through EventObservable, a different channel from the
                        // ObserverManager that randomUser notifies.
                        EventObservable.getInstance().notifyObservers(new EventMessage(23, context));
                        // On success only apiCallBack is called; mLocalApiCallBack hears only of
                        // ret failures, parse errors and network errors.
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_SUCCESS,
                                new LoginResult(account, result.getString(MSG)));
                    } else {
                        // ret "1009" also wipes the stored user info and then stores an empty
                        // Account, in that order, before the failure reaches either callback.
                        if (ret.equals("1009")) {
                            AccountManager.newInstance().clearAllUserInfo();
                            // An empty account saved last is "no last account": next time a new guest.
                            AccountManager.newInstance().saveAccountInDb(new Account(), context);
                        }
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                                new LoginResult(account, result.getString(MSG)));
                        // mLocalApiCallBack is optional in login, and a null one is simply skipped
                        // on every failure path.
                        if (mLocalApiCallBack != null) {
                            mLocalApiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                                    new LoginResult(account, result.getString(MSG)));
                        }
                    }
                } catch (JSONException | IOException e) {
                    // A malformed body, a missing ret, content, user or msg key, or a read error
                    // all land here and reach both callbacks as the server error string. If only
                    // msg is missing on the success path, the account has already been saved and
                    // announced when this runs.
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                            new LoginResult(account, getErrorMsg(context, R.string.velvonex_server_error)));
                    if (mLocalApiCallBack != null) {
                        mLocalApiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                                new LoginResult(account, getErrorMsg(context, R.string.velvonex_server_error)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures, such as no connection, a timeout or a cancelled call, put the
                // throwable's message into the net error string and return a blank Account.
                Log.e("VelvonexHttpHelper login onFailure, the responseString is " + t.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t
                                .getMessage())));
                if (mLocalApiCallBack != null) {
                    mLocalApiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error, t
                                    .getMessage())));
                }
            }
        });
    }

    /**
     * @param context
     * @param model       params to request
     * @param apiCallBack http connect callback
     */
    public static void randomUser(final Context context, final Model model,
                                  final ApiCallBack<LoginResult> apiCallBack,
                                  final ApiCallBack<LoginResult> mLocalApiCallBack) {
        // Registers a new guest. On success it does not answer the caller itself but chains into
        // login, whose callbacks finish the flow with the final status.
        Call<ResponseBody> request = getRequestApi(context).randomUser(VelvonexHttpHelper.createResponseBody(context, model));
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper randomUser onSuccess," + "the statusCode is " + response.code());
                // A non-200 status reaches only apiCallBack, as in login.
                if (response.code() != 200) {
                    apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new Account(),
                            getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    Log.d("response ret = " + result.optString(RET));
                    String ret = result.getString(RET);
                    // The guest account comes entirely from content.user plus fixed values: user
                    // type GUEST and user_from "tourist"; name, email and openid stay unset.
                    if (ret.equals("1")) {
                        Account account = new Account();
                        JSONObject content = result.getJSONObject(CONTENT);
                        JSONObject userJson = content.getJSONObject(USER);
                        account.setTempToken(userJson.optString(SESSION_ID));
                        account.setUserIdentification(userJson.optString(USER_IDENTIFICATION));
                        account.setUserType(Constants.UserType.GUEST);
                        account.setUserFrom("tourist");
                        account.setBindGoogle(userJson.optBoolean(BIND_GOOGLE));
                        account.setBindFacebook(userJson.optBoolean(BIND_FACEBOOK));
                        account.setCreateTime(new Date());

                        //Account数据库表中存入游客身份
                        AccountManager.newInstance().saveAccount(account, context);
                        // ON_REGISTRATION_SUCCESS is sent after the guest is saved and before the
                        // follow-up login starts, so listeners hear of registration even if that
                        // login later fails.
                        ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_REGISTRATION_SUCCESS, context));

                        //将游客账户信息转为Model数据协议，通过Login接口校验并重新获取游客身份
                        Model loginModel = new Model(context);
                        Integer userType = account.getUserType();
                        loginModel.getUser().setUser_type(userType);
                        loginModel.getUser().setUser_from(account.getUserFrom());

                        // For a guest, the user name sent to login is the device UUID from
                        // DeviceInfo; for other types, the nickname and openid would be used.
                        if (userType == Constants.UserType.GUEST) {
                            loginModel.getUser().setUser_name(DeviceInfo.getInstance(context).getDeviceUUID(context));
                        } else {
                            loginModel.getUser().setUser_name(account.getNickName());
                            loginModel.getUser().setOpenid(account.getOpenId());
                        }
                        loginModel.getUser().setUser_id(account.getUid());
                        // access_token carries the session id just returned in content.user, and
                        // user_identification carries the server's identification, so the login
                        // request refers to the guest created above.
                        loginModel.getUser().setAccess_token(account.getTempToken());
                        loginModel.getUser().setUser_identification(account.getUserIdentification());
                        //使用游客用户信息登录获取游客session用于校验身份
                        login(context, loginModel, apiCallBack, mLocalApiCallBack);
                    } else {
                        // Unlike login, randomUser calls mLocalApiCallBack without a null check
                        // and before apiCallBack, so callers of randomUser must pass a non-null
                        // local callback.
                        mLocalApiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                                new LoginResult(new Account(), result.getString(MSG)));
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                                new LoginResult(new Account(), result.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    // Parse or read failures happen before saveAccount is reached, so nothing is
                    // stored and both callbacks get the server error string.
                    e.printStackTrace();
                    mLocalApiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                    apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                            new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper guestLogin onFailure, the responseString is " + t.getMessage());
                // Network failures reach apiCallBack first and mLocalApiCallBack second, the
                // reverse of the ret-failure order above.
                apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error,
                                t.getMessage())));
                mLocalApiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL,
                        new LoginResult(new Account(), getErrorMsg(context, R.string.velvonex_net_error,
                                t.getMessage())));
            }
        });
    }

    /**
     * @param context
     * @param model       http job entity
     * @param apiCallBack http connect callback
     */
    public static void bindAccount(final Context context,
                                   final Model model,
                                   final ApiCallBack<LoginResult> apiCallBack) {
        // Links a Facebook or Google login to the current account; which provider is bound is
        // taken from model.getUser().getUser_type().
        Call<ResponseBody> call = getRequestApi(context).bindAccount(VelvonexHttpHelper.createResponseBody(context, model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper bindAccount onSuccess," + "the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(Constants.StatusCode.BIND_FAIL, new LoginResult(new Account(),
                            getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    Log.d("response data = " + result.toString());
                    String ret = result.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject contentJSONObject = result.getJSONObject(CONTENT);
                        // Success needs both ret "1" and content.bind true. For example, ret "1"
                        // with bind false or missing still ends as BIND_FAIL carrying the server
                        // message.
                        boolean isBind = contentJSONObject.optBoolean(BIND);
                        if (isBind) {
                            // The current account from AccountManager is changed and saved back,
                            // so its other fields and the other provider's flag are kept.
                            Account account = AccountManager.newInstance().getAccount();
                            // Any user type other than FACEBOOK is treated as a Google bind.
                            if (model.getUser().getUser_type() == Constants.UserType.FACEBOOK) { //绑定Facebook
                                account.setIsBindFacebook(true);
                            } else {                                //绑定Google账号
                                account.setIsBindGoogle(true);
                            }
                            account.setCreateTime(new Date());
                            // After a bind, the account's user type becomes the bound type and
                            // createTime is stamped with the current time before saving.
                            account.setUserType(model.getUser().getUser_type());
                            //保存当前账户的绑定状态
                            AccountManager.newInstance().saveAccount(account, context);
                            apiCallBack.onFinished(Constants.StatusCode.BIND_SUCCESS,
                                    new LoginResult(account, result.getString(MSG)));
                        } else {
                            // Every failure result carries a fresh Account holding only the
                            // requested user type, so the caller can tell which provider's bind
                            // failed.
                            Account account = new Account();
                            account.setUserType(model.getUser().getUser_type());

                            apiCallBack.onFinished(Constants.StatusCode.BIND_FAIL,
                                    new LoginResult(account, result.getString(MSG)));
                        }
                    } else {
                        Account account = new Account();
                        account.setUserType(model.getUser().getUser_type());

                        apiCallBack.onFinished(Constants.StatusCode.BIND_FAIL,
                                new LoginResult(account, result.getString(MSG)));
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    Account account = new Account();
                    account.setUserType(model.getUser().getUser_type());

                    apiCallBack.onFinished(Constants.StatusCode.BIND_FAIL,
                            new LoginResult(account, getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper bindAccount onFailure, the responseString is " + t.getMessage());
                // A network failure also returns the requested type, with the throwable's message
                // formatted into the net error string.
                Account account = new Account();
                account.setUserType(model.getUser().getUser_type());

                apiCallBack.onFinished(Constants.StatusCode.BIND_FAIL,
                        new LoginResult(account, getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * 发送数据统计的接口
     *
     * @param context
     * @param model   http job entity
     */
    public static void sendStatistics(final Context context, final Model model) {
        // Fire-and-forget: no caller is told anything, the status and message are only logged, and
        // network failures are dropped without a trace.
        Call<ResponseBody> request = getRequestApi(context).
                sendStatistics(VelvonexHttpHelper.createResponseBody(context, model));
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendStatistics onSuccess," +
                        "the statusCode is " + response.code());
                Log.d("message = " + response.message());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 发送数据统计的接口
     *
     * @param context
     * @param model       http job entity
     * @param apiCallBack http connect callback
     */
    public static void sendStatistics(final Context context, final Model model, final ApiCallBack<LoginResult>
            apiCallBack) {
        // Sends the same statistics request, but reports the outcome as SEND_FANTI_EVENT codes
        // through a LoginResult whose Account is always blank.
        Call<ResponseBody> request = getRequestApi(context).
                sendStatistics(VelvonexHttpHelper.createResponseBody(context, model));
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendStatistics onSuccess," +
                        "the statusCode is " + response.code());
                // A non-200 status fails with the HTTP code formatted into the net error string.
                if (response.code() != 200) {
                    apiCallBack.onFinished(Constants.StatusCode.SEND_FANTI_EVENT_FAIL, new LoginResult(new
                            Account(), getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    Log.d("response data = " + result);
                    String ret = result.getString(RET);
                    // ret "1" succeeds with an empty message; any other ret passes the server's
                    // msg on with the failure code.
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(Constants.StatusCode.SEND_FANTI_EVENT_SUCCESS, new LoginResult(new
                                Account(), ""));
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.SEND_FANTI_EVENT_FAIL, new LoginResult(new
                                Account(), result.getString(MSG)));

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.SEND_FANTI_EVENT_FAIL, new LoginResult(new
                            Account(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is reported with the server error string, not the net error
                // one used elsewhere, and the throwable's message is left out.
                apiCallBack.onFinished(Constants.StatusCode.SEND_FANTI_EVENT_FAIL, new LoginResult(new
                        Account(), getErrorMsg(context, R.string.velvonex_server_error)));
            }
        });
    }

    /**
     * 发送Facebook邀请信息
     *
     * @param context
     * @param bundle
     */
    public static void sendFacebookInviteInfo(Context context, Bundle bundle) {
        // Uses the SDK URL, or its test variant when Constants.DEBUG is set, with a plain Retrofit
        // that has no interceptor, so no Accept-Language header is sent and the language travels
        // in the l parameter instead.
        String baseUrl = Constants.DEBUG ? CoreConfig.getInstance(context).getSdkTestUrl()
                : CoreConfig.getInstance(context).getSdkUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .build();
        RequestApi requestApi = retrofit.create(RequestApi.class);
        // The map holds whatever the bundle has; Bundle.getString returns null for an absent key,
        // so a missing value is put into the map as null.
        Map map = new HashMap<>();
        map.put("from_open_id", bundle.getString("from_open_id"));
        map.put("to_open_id", bundle.getString("to_open_id"));
        map.put("user_id", bundle.getString("user_id"));
        map.put("role_id", bundle.getString("role_id"));
        map.put("role_name", bundle.getString("role_name"));
        map.put("server_id", bundle.getString("server_id"));
        map.put("jh_app_id", CoreConfig.getInstance(context).getAppId());
        map.put("jh_channel", CoreConfig.getInstance(context).getVelvonexChannel());

        // The sign is taken over the caller's bundle, while jh_app_id, jh_channel, extra_data and
        // l are added to the map from config and device data.
        String sign = UrlParamsUtil.getFacebookInviteSign(context, bundle);
        map.put("sign", sign);
        map.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew(context));
        map.put("l", StringUtil.getLocalLanguage());

        Log.d("VelvonexHttpHelper invoke sendFacebookInviteInfo, the post params is " + map.toString());
        // The outcome is only logged; this method gives callers no callback at all.
        Call<ResponseBody> call = requestApi.sendFacebookInviteInfo(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper sendFacebookInviteInfo onSuccess," + "the statusCode is " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper sendFacebookInviteInfo onFailure," +
                        "the statusCode, the error message is " + t.getMessage());
            }
        });
    }

    /**
     * fb 游戏接口获取游戏数据的接口
     *
     * @param context
     * @param roleInfo
     * @param apiCallBack
     */
    public static void getFacebookActivitiesData(Context context,
                                                 RoleInfo roleInfo,
                                                 final ApiCallBack<FacebookResult> apiCallBack) {
        // Like the other Facebook calls, this targets the SDK URL, or the test one under DEBUG,
        // without the language interceptor.
        String baseUrl = Constants.DEBUG ? CoreConfig.getInstance(context).getSdkTestUrl()
                : CoreConfig.getInstance(context).getSdkUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .build();
        RequestApi requestApi = retrofit.create(RequestApi.class);
        Map map = new HashMap<>();
        // The bundle holds the six values handed to UrlParamsUtil for signing, and the map sends
        // those same values plus l, sign and extra_data, so a field added to one must be added to
        // the other to keep them aligned.
        Bundle bundle = new Bundle();
        bundle.putString("server_id", roleInfo.getServerId());
        // user_id comes from the current user in AccountManager, so this call needs a logged-in
        // user.
        bundle.putString("user_id", AccountManager.newInstance().getUser().getUid());
        bundle.putString("role_id", roleInfo.getRoleId());
        bundle.putString("role_name", roleInfo.getRoleName());
        bundle.putString("jh_app_id", CoreConfig.getInstance(context).getAppId());
        bundle.putString("jh_channel", CoreConfig.getInstance(context).getVelvonexChannel());
        String sign = UrlParamsUtil.getFacebookActivitiesSign(context, bundle);

        map.put("user_id", AccountManager.newInstance().getUser().getUid());
        map.put("role_id", roleInfo.getRoleId());
        map.put("role_name", roleInfo.getRoleName());
        map.put("server_id", roleInfo.getServerId());
        map.put("jh_app_id", CoreConfig.getInstance(context).getAppId());
        map.put("jh_channel", CoreConfig.getInstance(context).getVelvonexChannel());
        map.put("l", StringUtil.getLocalLanguage());
        map.put("sign", sign);
        map.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew(context));
        Log.d("VelvonexHttpHelper invoke getFacebookActivitiesData, the post params is " + map.toString());
        Call<ResponseBody> call = requestApi.getFacebookActivitiesData(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getFacebookActivitiesData onSuccess," +
                        "the statusCode is " + response.code());
                // Every failure path returns an empty JSONObject, so callers can tell failure
                // apart only by the status code.
                if (response.code() != 200) {
                    apiCallBack.onFinished(Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_FAIL,
                            new FacebookResult(new JSONObject()));
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    Log.d("response data = " + result);
                    String ret = result.getString(RET);
                    // On ret "1", the content object is handed over unchanged as the activity
                    // data.
                    if (ret.equals("1")) {
                        JSONObject contentJSONObject = result.getJSONObject(CONTENT);

                        apiCallBack.onFinished(Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_SUCCESS,
                                new FacebookResult(contentJSONObject));
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_FAIL,
                                new FacebookResult(new JSONObject()));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();


                    apiCallBack.onFinished(Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_FAIL,
                            new FacebookResult(new JSONObject()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getPayChannelProductId onFailure," +
                        " the error message is " + t.getMessage());

                apiCallBack.onFinished(Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_FAIL,
                        new FacebookResult(new JSONObject()));
            }
        });
    }

    /**
     * 通知后台 fb 游戏活动的接口
     *
     * @param context
     * @param roleInfo
     * @param activityType
     * @param apiCallBack
     */
    public static void notifyFacebookActivity(Context context,
                                              RoleInfo roleInfo,
                                              String activityType,
                                              final ApiCallBack<FacebookResult> apiCallBack) {
        // Signs activity_type with the same user, role and app values used by
        // getFacebookActivitiesData, then sends them along with l, sign and extra_data.
        String baseUrl = Constants.DEBUG ? CoreConfig.getInstance(context).getSdkTestUrl()
                : CoreConfig.getInstance(context).getSdkUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .build();
        RequestApi requestApi = retrofit.create(RequestApi.class);
        Map map = new HashMap<>();
        Bundle bundle = new Bundle();
        bundle.putString("activity_type", activityType);
        bundle.putString("user_id", AccountManager.newInstance().getUser().getUid());
        bundle.putString("role_id", roleInfo.getRoleId());
        bundle.putString("role_name", roleInfo.getRoleName());
        bundle.putString("server_id", roleInfo.getServerId());
        bundle.putString("jh_app_id", CoreConfig.getInstance(context).getAppId());
        bundle.putString("jh_channel", CoreConfig.getInstance(context).getVelvonexChannel());

        // activity_type is in both the signed bundle and the sent map, so the sign covers the
        // activity being reported.
        String sign = UrlParamsUtil.getNotifyFacebookActivitySign(context, bundle);

        map.put("activity_type", activityType);
        map.put("user_id", AccountManager.newInstance().getUser().getUid());
        map.put("role_id", roleInfo.getRoleId());
        map.put("role_name", roleInfo.getRoleName());
        map.put("server_id", roleInfo.getServerId());
        map.put("jh_app_id", CoreConfig.getInstance(context).getAppId());
        map.put("jh_channel", CoreConfig.getInstance(context).getVelvonexChannel());
        map.put("l", StringUtil.getLocalLanguage());
        map.put("sign", sign);
        map.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew(context));
        Log.d("VelvonexHttpHelper invoke notifyFacebookActivity, the post params is " + map.toString());
        Call<ResponseBody> call = requestApi.notifyFacebookActivity(map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper notifyFacebookActivity onSuccess," +
                        "the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_FAIL,
                            new FacebookResult(new JSONObject()));
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    Log.d("response data = " + result);
                    String ret = result.getString(RET);
                    // Success carries no data either; only the status code separates it from
                    // failure.
                    if (ret.equals("1")) {
                        apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_SUCCESS,
                                new FacebookResult(new JSONObject()));
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_FAIL,
                                new FacebookResult(new JSONObject()));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_FAIL,
                            new FacebookResult(new JSONObject()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper notifyFacebookActivity onFailure," +
                        " the error message is " + t.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_FAIL,
                        new FacebookResult(new JSONObject()));
            }
        });
    }

    /**
     * 获取订单信息
     *
     * @param context
     * @param model       http job entity
     * @param apiCallBack http connect callback
     */
    public static void getOrderInfo(final Context context, final Model model, final ApiCallBack<PayResult> apiCallBack) {
        // Requests order details for a payment: ret "1" returns content as is with
        // GET_ORDER_INFO_SUCCESS, and every other outcome returns PAY_FAIL with an empty object.
        Call<ResponseBody> request = getRequestApi(context).
                getOrderInfo(VelvonexHttpHelper.createResponseBody(context, model));
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getOrderInfo onSuccess," + "the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL,
                            new PayResult(new JSONObject(),
                                    getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }

                try {
                    JSONObject result = new JSONObject(response.body().string());
                    Log.d("response data = " + result);
                    String ret = result.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = result.getJSONObject(CONTENT);
                        apiCallBack.onFinished(Constants.StatusCode.GET_ORDER_INFO_SUCCESS, new PayResult(content, ""));
                    } else {
                        // A ret failure passes the server msg through unchanged, unlike
                        // getPayChannelProductId, which wraps it in a format string.
                        apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new
                                PayResult(new JSONObject(), result.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL,
                            new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getOrderInfo onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(),
                        getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * 向SDK后台确认支付信息
     *
     * @param context
     * @param oldModel    http job entity
     * @param apiCallBack http connect callback
     */
    public static void confirmOrderInfo(final Context context, final Model oldModel,
                                        final ApiCallBack<PayResult> apiCallBack) {
        // Every attempt, including each retry, re-signs and resends the same oldModel;
        // createResponseBody overwrites its sign before serialising.
        Call<ResponseBody> req = getRequestApi(context).
                confirmOrderInfo(VelvonexHttpHelper.createResponseBody(context, oldModel));
        req.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper confirmOrderInfo onSuccess," + "the statusCode is " + response.code());
                if (response.code() != 200) {
                    // Retry trace: the count starts at 1. A failed first attempt posts a retry
                    // that raises it to 2, later failures raise it to 3 and then 4, and the fourth
                    // failure sees 4 > 3 and reports CONFIRM_ORDER_FAIL. That is at most four
                    // attempts, spaced 2 s apart.
                    if (RETRY_COUNT <= 3) {
                        // new Handler() binds to the current thread's Looper; Retrofit on Android
                        // delivers callbacks on the main thread, so the retry is posted there. The
                        // count is raised inside the runnable, just before the next attempt.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RETRY_COUNT++;
                                confirmOrderInfo(context, oldModel, apiCallBack);
                            }
                        }, 2 * 1000);
                    } else {
                        // The counter is reset here, in the matching branch below once retries
                        // are used up, and on every answer that ends the confirmation.
                        RETRY_COUNT = 1;
                        try {
                            apiCallBack.onFinished(Constants.StatusCode.CONFIRM_ORDER_FAIL, new PayResult(new
                                    JSONObject(oldModel.toString()),
                                    getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }

                try {
                    String responseString = response.body().string();

                    Log.d("confirmOrderInfo = " + responseString);
                    // An empty body ends as CONFIRM_ORDER_FAIL without any retry; a non-empty
                    // reply resets the counter once ret is read, so the next confirmation starts
                    // again at 1.
                    if (!TextUtils.isEmpty(responseString)) {
                        JSONObject result = new JSONObject(responseString);
                        String ret = result.getString(RET);
                        RETRY_COUNT = 1;
                        // A ret other than "1" is a definite rejection: PAY_FAIL with the server
                        // msg formatted into the confirm-order error string, and no retry. ret "1"
                        // returns the sent model as the confirmed order.
                        if (!ret.equals("1")) {
                            apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(),
                                    getErrorMsg(context, R.string.velvonex_confirm_order_error, result.getString(MSG))));
                        } else {
                            apiCallBack.onFinished(Constants.StatusCode.CONFIRM_ORDER_SUCCESS, new PayResult
                                    (new JSONObject(oldModel.toString()), ""));
                        }
                    } else {
                        RETRY_COUNT = 1;
                        apiCallBack.onFinished(Constants.StatusCode.CONFIRM_ORDER_FAIL, new PayResult(new
                                JSONObject(oldModel.toString()),
                                getErrorMsg(context, R.string.velvonex_server_error)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    //异常的情况下，重试次数小于等于3次时重新确认订单
                    if (RETRY_COUNT <= 3) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RETRY_COUNT++;
                                confirmOrderInfo(context, oldModel, apiCallBack);
                            }
                        }, 2 * 1000);
                    } else {
                        RETRY_COUNT = 1;
                        try {
                            apiCallBack.onFinished(Constants.StatusCode.CONFIRM_ORDER_FAIL, new PayResult(new
                                    JSONObject(oldModel.toString()), getErrorMsg(context, R.string.velvonex_server_error)));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper confirmOrderInfo onFailure, the responseString is " + t.getMessage());

                // Network failures follow the same four-attempt rule. RETRY_COUNT is static, so a
                // single count is shared by all confirmOrderInfo calls in the process rather than
                // kept per order.
                if (RETRY_COUNT <= 3) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ++RETRY_COUNT;
                            confirmOrderInfo(context, oldModel, apiCallBack);
                        }
                    }, 2 * 1000);
                } else {
                    RETRY_COUNT = 1;
                    try {
                        apiCallBack.onFinished(Constants.StatusCode.CONFIRM_ORDER_FAIL,
                                new PayResult(new JSONObject(oldModel.toString()),
                                        getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    //获取支付的商品映射编号
    public static void getPayChannelProductId(final Context context, final Model model,
                                              final ApiCallBack<PayResult> apiCallBack) {
        // Fetches the payment channel's product id: ret "1" returns content with
        // GET_PAY_CHANNEL_PRODUCT_ID_SUCCESS, and a ret failure formats msg into the get-order
        // error string.
        Call<ResponseBody> req = getRequestApi(context).
                getPayChannelProductId(VelvonexHttpHelper.createResponseBody(context, model));
        req.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getPayChannelProductId onSuccess," + "the statusCode is " + response.code());
                if (response.code() != 200) {
                    apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL,
                            new PayResult(new JSONObject(),
                                    getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    Log.d("response data  = " + result.toString());
                    String ret = result.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = result.getJSONObject(CONTENT);
                        apiCallBack.onFinished(Constants.StatusCode.GET_PAY_CHANNEL_PRODUCT_ID_SUCCESS, new PayResult(content, ""));
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL,
                                new PayResult(new JSONObject(),
                                        getErrorMsg(context, R.string.velvonex_get_order_error, result.getString(MSG))));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // Parse or read errors give PAY_FAIL with the server error string and no
                    // retry.
                    apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL,
                            new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_server_error)));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getPayChannelProductId onFailure, the error message is " + t.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL,
                        new PayResult(new JSONObject(),
                                getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * 判断游戏是否开启H5支付
     *
     * @param context
     * @param model
     * @param apiCallBack
     */
    public static void getDefaultPayType(final Context context, final Model model,
                                         final ApiCallBack<PayResult> apiCallBack) {
        // Decides between native and web payment from content.web_pay_status in the reply.
        Call<ResponseBody> call = getRequestApi(context).getDefaultPayType(VelvonexHttpHelper.
                createResponseBody(context, model));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d("VelvonexHttpHelper getWebPayOrNot onSuccess, the statusCode is " + response.code());
                // HTTP and network failures give START_PAY_ERROR with the net error string.
                if (response.code() != 200) {
                    apiCallBack.onFinished(Constants.StatusCode.START_PAY_ERROR,
                            new PayResult(new JSONObject(),
                                    getErrorMsg(context, R.string.velvonex_net_error, response.code())));
                    return;
                }

                try {
                    JSONObject result = new JSONObject(response.body().string());
                    Log.d("response data = " + result.toString());
                    String ret = result.getString(RET);
                    if (ret.equals("1")) {
                        JSONObject content = result.getJSONObject(CONTENT);
                        // web_pay_status "0" picks native pay; any other value, for example "1",
                        // picks web pay. content is passed on in both cases.
                        String webPayStatus = content.getString("web_pay_status");
                        if (webPayStatus.equals("0")) {
                            apiCallBack.onFinished(Constants.StatusCode.START_NATIVE_PAY, new PayResult(content, ""));
                        } else {
                            apiCallBack.onFinished(Constants.StatusCode.START_WEB_PAY, new PayResult(content, ""));
                        }
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.START_PAY_ERROR,
                                new PayResult(new JSONObject(), result.getString(MSG)));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // A parse failure, including a missing web_pay_status, falls back to
                    // START_WEB_PAY with empty content instead of reporting an error.
                    apiCallBack.onFinished(Constants.StatusCode.START_WEB_PAY, new PayResult(new JSONObject(), ""));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VelvonexHttpHelper getWebPayOrNot onFailure ," + "the error message is " + t.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.START_PAY_ERROR, new PayResult(new JSONObject(),
                        getErrorMsg(context, R.string.velvonex_net_error, t.getMessage())));
            }
        });
    }

    /**
     * 传递FB数据接口
     *
     * @param context
     * @param eventRecords
     * @param apiCallBack
     */
    public static void notifyFacebookActivityReport(Context context,
                                                    JSONArray eventRecords,
                                                    final ApiCallBack<FacebookResult> apiCallBack) {
        // The whole setup sits in one try because JSONObject.put declares JSONException; if it
        // throws, nothing is sent and apiCallBack is never called.
        try {
            // Posts to the data URL, or its test variant under DEBUG, rather than to the API or
            // SDK URL, and without the language interceptor.
            String baseUrl = Constants.DEBUG ? CoreConfig.getInstance(context).getDataTestUrl()
                    : CoreConfig.getInstance(context).getDataUrl();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .build();
            RequestApi requestApi = retrofit.create(RequestApi.class);

            // The body is JSON built here rather than a signed Model: device info, analysis id and
            // the caller's event_record array, sent with no sign.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device", DeviceInfo.getInstance(context).getDeviceInfoNewAgain(context));
            jsonObject.put("analysis_id", CoreConfig.getInstance(context).getAnalysisId());
            jsonObject.put("event_record", eventRecords);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject
                    .toString());
            requestApi.notifyFacebookActivityReport(body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    Log.d("VelvonexHttpHelper notifyFacebookActivityReport onSuccess," +
                            "the statusCode is " + response.code());
                    if (response.code() != 200) {
                        apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL,
                                new FacebookResult(new JSONObject()));
                        return;
                    }
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        String ret = result.getString(RET);
                        // This endpoint reverses the usual check: only ret "0" is a failure, and
                        // any other value, such as "1" or "2", counts as success. msg is never
                        // read.
                        if (ret.equals("0")) {
                            apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL,
                                    new FacebookResult(new JSONObject()));
                        } else {
                            apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_SUCCESS,
                                    new FacebookResult(new JSONObject()));
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL,
                                new FacebookResult(new JSONObject()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("VelvonexHttpHelper notifyFacebookActivityReport onFailure ," +
                            "the error message is " + t.getMessage());
                    apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL,
                            new FacebookResult(new JSONObject()));

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. The sign is computed from the model and stored on it, and only then is
     * the model serialised with toString(), so the sign travels inside the JSON body. Because the
     * model is changed in place, the caller's Model keeps the new sign.
     */
    private static RequestBody createResponseBody(Context context, Model model) {
        String sign = UrlParamsUtil.getSign(context, model);
        model.setSign(sign);
        return RequestBody.create(MediaType.parse("application/json"), model
                .toString());
    }

}
