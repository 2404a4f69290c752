package com.velvonex.sdk.iapi.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.AdCallBack;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.permission.api.Action;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The entry points a game calls into the SDK. Lifecycle methods, onActivityResult and
 * onRequestPermissionsResult must be forwarded from the host activity, since flows such as
 * requestPermission depend on those callbacks arriving.
 */
public interface ISDKInterfaces {

    /**
     * 初始化
     */
    void init(Context context, ApiCallBack<InitResult> callback);

    /**
     * 保存基本角色信息 agent include this
     * @param uploadData 根据 com.velvonex.sdk.bean.RoleInfo 添加或更新角色信息
     */
    void uploadUserData(Bundle uploadData);

    /**
     * 调用支付 agent include this
     * @param payInfo 支付信息
     * @param payCallBack 支付回调
     */
    void pay(PayInfo payInfo, ApiCallBack<PayResult> payCallBack);

    /**
     * 订阅调用支付 agent include this
     * @param payInfo 支付信息
     * @param payCallBack 支付回调
     */
    void subpay(PayInfo payInfo, ApiCallBack<PayResult> payCallBack);

    /**
     * 退出 agent include this
     * @param exitCallBack 退出回调
     */
    void exit(ApiCallBack<ExitResult> exitCallBack);

    /**
     * 获得当前账号类型
     */
    int getUserType();


    /**
     * 上报打点事件 agent include this
     * 游戏联运内部使用，对其他地方是透明黑盒
     * SDK内部打点内容：eventName
     *  eventName      (String)         事件名
     * @param eventName 事件名
     */
    void trackEvent(String eventName);

    /**
     * 登录 agent include this
     * @param callback
     */
    void login(ApiCallBack<LoginResult> callback);


    /**
     * agent include this
     * @param callback
     */
    void logout(ApiCallBack<LoginResult> callback);


    /**
     * agent include this
     * @param callback
     */
    void accountManage(ApiCallBack<LoginResult> callback);

    /**
     * agent invoke
     * @param user user
     */
    void onLoginRsp(User user);

    /**
     * get sku details
     * @param skus skus
     * @param callback callback
     */
    void getSkuDetails(List<String> skus, ApiCallBack<Map<String, JSONObject>> callback);

    /**
     * get google pay sign
     * @return sign
     */
    String getPaySign();

    /**
     * debug model switch
     * @param debug debug
     */
    void setDebugModel(boolean debug);

    /**
     * get debug model switch value
     * @return debug or not
     */
    boolean getDebugModel();

    /**
     * get ad interface
     * @param unitId unitId
     */
    void initInterstitialAd(Activity activity, String unitId);

    /**
     * get ad interface
     */
    void showInterstitialAd(AdCallBack adCallBack);

    /**
     * get ad interface
     * @param activity activity
     */
    void initVideoAd(Activity activity);

    /**
     * get ad interface
     */
    void showVideoAd(String unitId, AdCallBack adCallBack);

    /**
     * get ad interface
     * @param unit unit id
     * @param relativeGravity the adview position
     */
    void showBannerAd(AdCallBack adCallBack, String unit,int relativeGravity);

    /**
     * get ad interface
     */
    void disBannerAd();


    /**
     * set isChild switch
     * @param isChild isChild
     */
    void setIsChild(boolean isChild);

    /**
     * Returns the callback last passed to setAccountActionCallback.
     */
    IAccountActionCallback getIAccountActionCallback();

    /**
     * Replaces any callback set earlier.
     */
    void setAccountActionCallback(IAccountActionCallback callback);

    /**
     * fast increment achievement with google
     *
     * @param achievementId achievement id
     * @param numSteps increment step
     */
    void increment(@NonNull String achievementId, int numSteps);

    /**
     * fast unlock achievement with google
     *
     * @param achievementId achievement id
     *
     */
    void unlockAchievement(@NonNull String achievementId);

    /**
     * show achievements
     * with google
     *
     */
    void showAchievements();

    /**
     * login activity call back
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * login activity call back
     */
    void onCreate(Bundle savedInstanceState);

    /**
     * One of the lifecycle callbacks to be forwarded from the host activity, like its neighbours.
     */
    void onStart();

    /**
     * login activity call back
     */
    void onResume();

    /**
     * login activity call back
     */
    void onPause();

    /**
     * login activity call back
     */
    void onStop();

    /**
     * login activity call back
     */
    void onDestroy();

    /**
     * login activity call back
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * 申请配置的Permissions权限，敏感权限配置打开的，进行权限检查，并执行相关权限动作，需要游戏实现onRequestPermissionsResult()回调
     * @param activity activity
     * @param needPermissions 需要申请的权限
     *                        recordAudio     录音权限或使用麦克风权限                                android.permission.RECORD_AUDIO
     *                        cameraPicture   拍照上传图片权限                                      android.permission.CAMERA
     *                        filePicture     应用查看相册图片权限              android.permission.READ_EXTERNAL_STORAGE  ，android.permission.WRITE_EXTERNAL_STORAGE
     *                        telephoneState  电话或短信相关功能权限                                android.permission.READ_PHONE_STATE
     *                        coarseLocation  定位信息权限   android.permission.ACCESS_LOCATION_EXTRA_COMMANDS ，android.permission.ACCESS_COARSE_LOCATION ，android.permission.ACCESS_FINE_LOCATION
     * @param action 权限回调
     */
    void requestPermission(Activity activity, List<PermissionParam> needPermissions, Action action);

    /**
     * 是否必要权限
     *      true表示游戏必须申请设备的电话权限，没有(设备的电话状态权限)无法进入游戏
     *      false表示SDK申请权限后，还是进入游戏
     * @param necessary true
     */
    void setNecessaryPhonePermission(boolean necessary);

    /**
     * <p>
     * 显示Facebook分享活动界面
     * </p>
     *
     * @param callback 返回用户操作结果
     * 注意，该操作为被动回调，只有用户点击分享后确定，或取消操作，才会返回
     */
    void facebookShare(String url, ApiCallBack<FacebookResult> callback);

    /**
     * <p>
     * 发送游戏邀请，显示好友列表界面
     * </p>
     *
     * @param callback 返回用户操作结果
     * 注意，该操作为被动回调，只有用户点击确定，或取消操作，才会返回
     */
    void inviteFriend(String title, String msg, ApiCallBack<FacebookResult> callback);

    /**
     * <p>
     * 发送游戏邀请，显示好友列表界面
     * </p>
     *
     * @param callback 返回用户操作结果
     * 注意，该操作为被动回调，只有用户点击确定，或取消操作，才会返回
     */
    void inviteFriend(String title, String msg, ArrayList<String> list, ApiCallBack<FacebookResult> callback);

    /**
     * <p>
     * 显示Facebook社交界面
     * </p>
     *
     * @param roleInfo 角色信息
     * @param callback 返回结果
     */
    void showFacebookSocialDialog(RoleInfo roleInfo, ApiCallBack<FacebookResult> callback);

    /**
     * The friend list is delivered through the callback, not returned.
     */
    void getInvitableFriends(ApiCallBack<FacebookResult> callback);

    /**
     * Superseded by facebookShare(url, callback). This overload takes title, description and image
     * separately.
     */
    @Deprecated
    void facebookShare(String title, String description, String imageUrl, String url, ApiCallBack<FacebookResult> callback);

    /**
     * Reports no result. The inviteFriend overloads return the user's choice through a callback.
     */
    @Deprecated
    void facebookInvite(String title, String msg);

    /**
     * Application identifier used by the SDK.
     */
    String getAppId();

    /**
     * Channel identifier used by the SDK.
     */
    String getChannelId();

    /**
     * Returns nothing. Any address it obtains is not handed back to the caller here.
     */
    void getIPAddress();

}
