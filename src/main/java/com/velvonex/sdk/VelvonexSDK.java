/*
 * Serves as the game's single entry point to the SDK. One shared instance holds the game context,
 * SDK and device info, and five action modules (account, pay, Facebook, exit, Google) built from
 * configuration, and it forwards game calls to them. init must run first: it stores the context,
 * reads debug mode and configuration, then requests storage (and optionally phone) permission.
 * INIT_SUCCESS is reported only from the permission callback, which also opens the database when
 * storage was granted. Login state is set by onLoginRsp and cleared by a successful logout,
 * lifecycle events go to the observer bus, and ad calls share one lazily built ad wrapper.
 */
package com.velvonex.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velvonex.sdk.ad.VelvonexAds;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.ActionClassConfiguration;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.configuration.JHConfigurationException;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.database.DbHelper;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.account.ICommonAccountAction;
import com.velvonex.sdk.iapi.account.IExitAction;
import com.velvonex.sdk.iapi.callback.AdCallBack;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.iapi.social.IFacebookSocialAction;
import com.velvonex.sdk.iapi.social.IGoogleSocialAction;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.permission.VelvonexAgentPermission;
import com.velvonex.sdk.permission.api.Action;
import com.velvonex.sdk.permission.entity.PermissionParam;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VelvonexSDK implements ISDKInterfaces {
    /**
     * The five module fields stay null until readConfiguration fills them during init, so any call
     * that reaches a module before init needs them set.
     */
    private ICommonAccountAction accountAction;
    private IPayAction payAction;
    private IFacebookSocialAction facebookSocialAction;
    private IGoogleSocialAction googleSocialAction;
    private IExitAction exitAction;
    /**
     * Set in init and cast to Activity by requestSelfPermission, initDatabase and getVelvonexAds,
     * so the context given to init must be an Activity.
     */
    private Context mGameContext;
    private SdkInfo mSdkInfo;
    private DeviceInfo mDeviceInfo;
    /**
     * Filled by readConfiguration in the order account, pay, Facebook, exit, Google;
     * onActivityResult walks it in that order.
     */
    private ArrayList<IAction> actions;
    private VelvonexAds velvonexAds;

    /**
     * Becomes true only in onLoginRsp and false only when a logout reports LOGOUT_SUCCESS.
     */
    private boolean isLogin = false;

    /**
     * Static, so every caller of newInstance shares this one object and its state.
     */
    private static ISDKInterfaces instance;
    private IAccountActionCallback mIAccountActionCallback;
    /**
     * Read only inside requestSelfPermission, so setNecessaryPhonePermission must be called before
     * init to have any effect.
     */
    private boolean necessaryPhone;

    private VelvonexSDK() {
    }

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static ISDKInterfaces newInstance() {
        if (instance == null) {
            instance = new VelvonexSDK();
        }
        return instance;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * All three fields are set early in init, so this is already true while the permission request
     * is still pending, before INIT_SUCCESS has been reported. After a configuration failure
     * mSdkInfo and mDeviceInfo stay set, but the cleared context makes this false.
     */
    private boolean isSDKInit() {
        return mGameContext != null && mSdkInfo != null && mDeviceInfo != null;
    }

    @Override
    public void init(final Context context, final ApiCallBack<InitResult> apiCallBack) {
        // A null context is reported as INIT_FAIL through the callback, and nothing is stored.
        if (context == null) {
            Log.e("VelvonexSDK init fail,context can not be null");
            apiCallBack.onFinished(
                    Constants.StatusCode.INIT_FAIL,
                    new InitResult("VelvonexSDK init fail,context can not be null"));
            return;
        }
        // Unlike a null context, a null callback cannot be answered, so it throws instead.
        if (apiCallBack == null) {
            Log.e("VelvonexSDK init fail,ApiCallBack can not be null");
            throw new RuntimeException("VelvonexSDK init fail, ApiCallBack can not be null");
        }
        // mGameContext doubles as the "init started" flag; a second init call answers 100 "already
        // init" and does not re-read configuration. A configuration error clears it again.
        if (mGameContext == null) {
            try {
                Log.d("VelvonexSDK init");
                mGameContext = context;
                Log.d("VelvonexSDK init common Info");
                // Must come before the debug flag line, which reads mSdkInfo and would fail if it
                // were still null.
                initCommonInfo(context);
                Log.d("VelvonexSDK init debug mode");
                Constants.DEBUG = mSdkInfo.getDebugModel(context);
                Log.d("VelvonexSDK Constants.DEBUG = " + Constants.DEBUG);
                Log.d("VelvonexSDK read configuration");
                // Modules are loaded before permissions are requested, so they are ready when the
                // permission callback reports success.
                readConfiguration(context);
                Log.d("VelvonexSDK init permission");
                requestSelfPermission(context, apiCallBack);
            } catch (JHConfigurationException e) {
                e.printStackTrace();
                mGameContext = null;
                apiCallBack.onFinished(Constants.StatusCode.INIT_FAIL, new InitResult(e.getMessage()));
            }
        } else {
            Log.d("VelvonexSDK is already init");
            apiCallBack.onFinished(
                    Constants.StatusCode.INIT_SUCCESS,
                    new InitResult("VelvonexSDK is already init"));
        }
    }

    /**
     * Storage is always requested and marked necessary. Phone state is added only when
     * necessaryPhone is true and is never marked necessary.
     */
    private void requestSelfPermission(Context context, final ApiCallBack<InitResult> apiCallBack) {
        List<PermissionParam> paramList = new ArrayList<PermissionParam>();
        PermissionParam param2 = new PermissionParam();
        param2.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        param2.setDeniedText(
                context.getResources().getString(R.string.velvonex_external_storage_text));
        param2.setNecessary(true);
        paramList.add(param2);

        if (necessaryPhone) {
            PermissionParam permissionParam = new PermissionParam();
            permissionParam.setPermission(Manifest.permission.READ_PHONE_STATE);
            permissionParam.setDeniedText(context.getResources().getString(R.string.velvonex_read_phone_state_text));
            paramList.add(permissionParam);
        }

        // The request needs an Activity, so it casts the stored context, not the context argument.
        requestPermission(
                (Activity) mGameContext,
                paramList,
                new Action() {
                    @Override
                    public void onAction(
                            int resultCode,
                            List<PermissionParam> grantList,
                            List<PermissionParam> deniedList) {
                        Log.d("JunSDK RequestCallback resultCode == " + resultCode);
                        // The database opens only if storage appears in the granted list. Success
                        // is reported below whatever resultCode is and however many permissions
                        // were denied.
                        for (PermissionParam permissionParam : grantList) {
                            if (permissionParam.getPermission().equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Log.d("RequestCallback initDatabase");
                                initDatabase((Activity) mGameContext);
                            }
                        }
                        apiCallBack.onFinished(
                                Constants.StatusCode.INIT_SUCCESS,
                                new InitResult("VelvonexSDK init success"));
                        Log.d("VelvonexSDK init success");
                    }
                });
    }

    @Override
    public void requestPermission(
            Activity activity, List<PermissionParam> paramList, Action requestCallback) {
        // Each call builds a new permission agent, so separate requests keep separate lists and
        // callbacks.
        new VelvonexAgentPermission()
                .build()
                .setPermissionList(paramList)
                .setRequestCallback(requestCallback)
                .start(activity);
    }

    private void initCommonInfo(final Context context) {
        // SdkInfo is obtained without a context, while DeviceInfo needs the game context.
        mSdkInfo = SdkInfo.newInstance();
        mDeviceInfo = DeviceInfo.getInstance(context);
    }

    private void readConfiguration(final Context context)
            throws JHConfigurationException {
        // A new list on each run, so a retried init does not keep modules from an earlier attempt.
        // Each module below receives the context before it is added.
        actions = new ArrayList<>();
        ActionClassConfiguration actionClassConfiguration =
                ActionClassConfiguration.newInstance();
        actionClassConfiguration.init(context);
        // 账户模块
        accountAction = actionClassConfiguration.getAccountAction(context);
        accountAction.setGameContext(context);
        actions.add(accountAction);
        // 支付模块
        payAction = actionClassConfiguration.getPayAction(context);
        payAction.setGameContext(context);
        actions.add(payAction);
        // facebook 社交模块
        facebookSocialAction = actionClassConfiguration.getFacebookSocialAction(context);
        facebookSocialAction.setGameContext(context);
        actions.add(facebookSocialAction);
        // 退出模块
        exitAction = actionClassConfiguration.getExitAction(context);
        exitAction.setGameContext(context);
        actions.add(exitAction);
        // google 社交模块
        googleSocialAction = actionClassConfiguration.getGoogleSocialAction(context);
        googleSocialAction.setGameContext(context);
        actions.add(googleSocialAction);

    }

    @Override
    public void login(ApiCallBack<LoginResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            // The callback goes straight to the account module. isLogin is not set here; that
            // happens when onLoginRsp is called.
            accountAction.invokeLoginUI(mGameContext, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            // Not-init failure codes differ by call: login and logout use 1, accountManage uses 5,
            // pay and subpay use 202, exit uses 15.
            apiCallBack.onFinished(
                    Constants.StatusCode.LOGIN_FAIL,
                    new LoginResult(new Account(), "sdk not init yet"));
        }
    }

    @Override
    public void accountManage(ApiCallBack<LoginResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            accountAction.accountManage(mGameContext, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(
                    Constants.StatusCode.SWITCH_FAIL,
                    new LoginResult(new Account(), "sdk not init yet"));
        }
    }

    @Override
    public void logout(ApiCallBack<LoginResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            // Wraps the caller's callback so isLogin clears only on LOGOUT_SUCCESS. Every status
            // code and result, success or not, is then passed through unchanged.
            accountAction.logout(mGameContext, new ApiCallBack<LoginResult>() {
                @Override
                public void onFinished(int statusCode, LoginResult data) {
                    if (statusCode == Constants.StatusCode.LOGOUT_SUCCESS) {
                        setLogin(false);
                    }
                    apiCallBack.onFinished(statusCode, data);
                }
            });
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(
                    Constants.StatusCode.LOGIN_FAIL,
                    new LoginResult(new Account(), "sdk not init yet"));
        }
    }

    @Override
    public void onLoginRsp(User user) {
        if (user == null) {
            throw new RuntimeException("user can not be null.");
        }
        Log.d("VelvonexSDK onLoginRsp, user = " + user);
        accountAction.onLoginRsp(user);
        ObserverManager.getInstance()
                .notifyObservers(new EventMessage(Constants.EventCode.ON_LOGIN_SUCCESS, mGameContext));
        setLogin(true);
    }

    @Override
    public void pay(PayInfo payInfo, ApiCallBack<PayResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            // payInfo is passed to the pay module as given; no field is checked here.
            payAction.invokePayUI(payInfo, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(
                    Constants.StatusCode.PAY_FAIL,
                    new PayResult(new JSONObject(), "sdk not init yet"));
        }
    }

    @Override
    public void subpay(PayInfo payInfo, ApiCallBack<PayResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            // Subscriptions go through the pay module's subGoogle path rather than invokePayUI.
            payAction.subGoogle(payInfo, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(
                    Constants.StatusCode.PAY_FAIL,
                    new PayResult(new JSONObject(), "sdk not init yet"));
        }
    }

    @Override
    public void getSkuDetails(List<String> skuIds, ApiCallBack<Map<String, JSONObject>> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        // The empty-list check runs before the init check, so a null or empty skuIds answers FAIL
        // with an empty map even before init.
        if (skuIds == null || skuIds.size() <= 0) {
            Log.e("skuIds is empty ");
            apiCallBack.onFinished(Constants.StatusCode.FAIL, new HashMap<String, JSONObject>());
            return;
        }
        if (isSDKInit()) {
            payAction.getSkuDetails(mGameContext, skuIds, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(Constants.StatusCode.FAIL, new HashMap<String, JSONObject>());
        }
    }

    @Override
    public void exit(ApiCallBack<ExitResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            // The exit module drives the exit UI and answers the callback itself.
            exitAction.invokeExitUI(apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            // 15 leaves the game running, as a cancelled exit does.
            apiCallBack.onFinished(Constants.StatusCode.CONTINUE_GAME, new ExitResult("sdk not init yet"));
        }
    }

    @Override
    public void uploadUserData(Bundle extraInfo) {
        try {
            if (isSDKInit()) {
                int action = extraInfo.getInt("action");
                Log.d("VelvonexSDK uploadUserData, action = " + action);
                // Every event below gets the same map holding role_info and context, built from
                // the role_rank, role_name, role_id and server_id keys.
                RoleInfo roleInfo = new RoleInfo();
                roleInfo.setRoleLevel(extraInfo.getString("role_rank"));
                roleInfo.setRoleName(extraInfo.getString("role_name"));
                roleInfo.setRoleId(extraInfo.getString("role_id"));
                roleInfo.setServerId(extraInfo.getString("server_id"));
                EventMessage eventMessage = new EventMessage();
                Map<String, Object> map = new HashMap<>();
                map.put("role_info", roleInfo);
                map.put("context", mGameContext);
                eventMessage.obj = map;
                switch (action) {
                    case Constants.EventCode.ON_ENTER_SERVER:
                        // Entering a server also passes the role to the Facebook module before
                        // observers are notified.
                        facebookSocialAction.getInviterUid(roleInfo);
                        eventMessage.what = Constants.EventCode.ON_ENTER_SERVER;
                        ObserverManager.getInstance().notifyObservers(eventMessage);
                        break;
                    case Constants.EventCode.ON_ROLE_CREATE:
                        eventMessage.what = Constants.EventCode.ON_ROLE_CREATE;
                        ObserverManager.getInstance().notifyObservers(eventMessage);
                        break;
                    case Constants.EventCode.ON_ROLE_UPDATE:
                        eventMessage.what = Constants.EventCode.ON_ROLE_UPDATE;
                        ObserverManager.getInstance().notifyObservers(eventMessage);
                        break;
                    case Constants.EventCode.ON_ADD_TO_CART:
                        // Only add-to-cart reads amount, product_name and currency_code, and it
                        // adds them to the shared map as pay_info.
                        PayInfo payInfo = new PayInfo();
                        payInfo.setAmount(extraInfo.getString("amount"));
                        payInfo.setProductName(extraInfo.getString("product_name"));
                        payInfo.setCurrencyCode(extraInfo.getString("currency_code"));
                        map.put("pay_info", payInfo);
                        eventMessage.obj = map;
                        eventMessage.what = Constants.EventCode.ON_ADD_TO_CART;
                        ObserverManager.getInstance().notifyObservers(eventMessage);
                        break;
                    case Constants.EventCode.ON_ADD_TO_WISHLIST:
                        eventMessage.what = Constants.EventCode.ON_ADD_TO_WISHLIST;
                        ObserverManager.getInstance().notifyObservers(eventMessage);
                        break;
                    default:
                        break;
                }
            } else {
                Log.e("VelvonexSDK not init yet");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("uploadUserData is error " + e.getMessage());
        }
    }

    @Override
    public void facebookInvite(String inviteTitle, String inviteMessage) {
        facebookSocialAction.invite(inviteTitle, inviteMessage);
    }

    @Override
    public void facebookShare(String imgUrl, String title, String caption, String description, ApiCallBack<FacebookResult> apiCallBack) {
        facebookSocialAction.share(imgUrl, title, caption, description, apiCallBack);
    }

    @Override
    public void facebookShare(String quote, ApiCallBack<FacebookResult> apiCallBack) {
        facebookSocialAction.share(quote, apiCallBack);
    }

    @Override
    public void getInvitableFriends(ApiCallBack<FacebookResult> apiCallBack) {
        facebookSocialAction.getInvitableFriends(apiCallBack);
    }

    @Override
    public void inviteFriend(String inviteTitle, String inviteMessage, ApiCallBack<FacebookResult> apiCallBack) {
        // This overload passes null for the user id list to the four-argument module call.
        facebookSocialAction.inviteFriend(inviteTitle, inviteMessage, null, apiCallBack);
    }

    @Override
    public void inviteFriend(String inviteTitle, String inviteMessage, ArrayList<String> usersIds, ApiCallBack<FacebookResult> apiCallBack) {
        facebookSocialAction.inviteFriend(inviteTitle, inviteMessage, usersIds, apiCallBack);
    }

    @Override
    public void showFacebookSocialDialog(RoleInfo roleInfo, ApiCallBack<FacebookResult> apiCallBack) {
        facebookSocialAction.showFacebookSocialDialog(roleInfo, apiCallBack);
    }

    @Override
    public void getIPAddress() {
        if (isSDKInit()) {
            StringUtil.getIPAddress(mGameContext);
        } else {
            Log.e("VelvonexSDK not init yet");
        }
    }

    @Override
    public void trackEvent(String tag) {
        EventMessage eventMessage = new EventMessage();
        eventMessage.what = Constants.EventCode.ON_TRACK_EVENT;
        Map<String, Object> map = new HashMap<>();
        map.put("context", mGameContext);
        map.put("event_name", tag);
        eventMessage.obj = map;
        ObserverManager.getInstance().notifyObservers(eventMessage);
    }

    @Override
    public void unlockAchievement(@NonNull String googleAchievementId) {
        googleSocialAction.unlockAchievement(googleAchievementId);
    }

    @Override
    public void increment(@NonNull String googleAchievementId, int steps) {
        googleSocialAction.increment(googleAchievementId, steps);
    }

    @Override
    public void showAchievements() {
        googleSocialAction.showAchievements();
    }

    @Override
    public int getUserType() {
        if (isSDKInit()) {
            return accountAction.getUserType(mGameContext);
        }
        return -1;
    }

    @Override
    public String getAppId() {
        return CoreConfig.getInstance(mGameContext).getAppId();
    }

    @Override
    public String getPaySign() {
        return CoreConfig.getInstance(mGameContext).getPaySign();
    }

    @Override
    public String getChannelId() {
        return CoreConfig.getInstance(mGameContext).getVelvonexChannel();
    }

    @Override
    public boolean getDebugModel() {
        return Constants.DEBUG;
    }

    @Override
    public void setDebugModel(boolean debugModel) {
        Constants.DEBUG = debugModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("velvonexSdk onCreate");
        if (!isSDKInit()) {
            return;
        }
        EventMessage eventMessage = new EventMessage();
        eventMessage.what = Constants.EventCode.ON_CREATE;
        eventMessage.obj = mGameContext;
        ObserverManager.getInstance().notifyObservers(eventMessage);
        // After notifying observers, the Facebook module checks the inbound intent for a target
        // URL.
        facebookSocialAction.getTargetUrlFromInboundIntent();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
        // Pause and resume go only to observers, never to the action modules.
        if (isSDKInit()) {
            ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_PAUSE, mGameContext.getApplicationContext()));
        }
    }

    @Override
    public void onResume() {
        if (isSDKInit()) {
            ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_RESUME, mGameContext.getApplicationContext()));
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Only the pay module receives onDestroy. There is no init check, so the null guard covers
        // a destroy that comes before configuration.
        if (payAction != null) {
            payAction.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("velvonexSDK onActivityResult, requestCode = " + requestCode);
        // Every action whose isHandleActivityResult accepts the code gets the result, not just the
        // first match, so two actions may both handle one request code. Before init nothing gets it.
        if (!isSDKInit()) {
            return;
        }
        // Modules are asked in list order: account, pay, Facebook, exit, Google.
        for (IAction action : actions) {
            if (action.isHandleActivityResult(requestCode)) {
                action.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only logs; the result is not forwarded to any module or observer.
        Log.d("VelvonexSdk onRequestPermissionsResult");
    }

    /**
     * The null-session check makes this run once per process. It opens the database and then
     * restores the last logged-in account, in that order, because the account lookup relies on the
     * database.
     */
    public void initDatabase(Activity activity) {
        if (DbHelper.getInstance(((Activity) mGameContext).getApplication()).getDaoSession() == null) {
            Log.d("init database");
            DbHelper.getInstance(activity.getApplication()).initDb(false);
            AccountManager.newInstance().initLastLoginAccount(activity);
        }
    }

    @Override
    public void setAccountActionCallback(IAccountActionCallback iAccountActionCallback) {
        // Stored for later lookup through getIAccountActionCallback; a null value is accepted
        // here.
        mIAccountActionCallback = iAccountActionCallback;
    }

    @Override
    public IAccountActionCallback getIAccountActionCallback() {
        // Throws instead of returning null, so callers must set the callback before anything asks
        // for it.
        if (mIAccountActionCallback == null) {
            throw new RuntimeException("mIAccountActionCallback is null");
        }
        return mIAccountActionCallback;
    }

    @Override
    public void setNecessaryPhonePermission(boolean necessaryPhone) {
        // Only stored; it takes effect at the next init's permission request.
        this.necessaryPhone = necessaryPhone;
    }

    /**
     * The ad wrapper is made once, from the first activity an ad call gives or else the game
     * context, and every ad call goes through it.
     */
    private VelvonexAds getVelvonexAds(Activity activity) {
        if (velvonexAds == null) {
            velvonexAds = new VelvonexAds(activity != null ? activity : (Activity) mGameContext);
        }
        return velvonexAds;
    }

    @Override
    public void initVideoAd(Activity activity) {
        // The given activity goes to the ad call as well, whether or not the wrapper already
        // existed.
        getVelvonexAds(activity).initVideoAd(activity);
    }

    @Override
    public void showVideoAd(String placement, AdCallBack callback) {
        // Passing null means that, if this is the first ad call, the wrapper is built on the game
        // context.
        getVelvonexAds(null).showVideoAd(placement, callback);
    }

    @Override
    public void disBannerAd() {
        getVelvonexAds(null).disBannerAd();
    }

    @Override
    public void setIsChild(boolean isChild) {
        getVelvonexAds(null).setIsChild(isChild);
    }

    @Override
    public void showInterstitialAd(AdCallBack callback) {
        getVelvonexAds(null).showInterstitialAd(callback);
    }

    @Override
    public void showBannerAd(AdCallBack callback, String adUnitId, int position) {
        getVelvonexAds(null).showBannerAd(callback, adUnitId, position);
    }

    @Override
    public void initInterstitialAd(Activity activity, String adUnitId) {
        // A later activity reaches this call but does not replace the activity the wrapper was
        // first built with.
        getVelvonexAds(activity).initInterstitialAd(activity, adUnitId);
    }
}
