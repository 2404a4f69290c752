/*
 * Holds the SDK's shared compile-time values: relative server endpoint paths, numeric status
 * codes, login, user, pay and event type ids, and string keys for parameters and stored values.
 * Nested final classes act only as namespaces. Codes are plain ints rather than enums, so numeric
 * ranges, not types, keep the groups apart. DEBUG is the only member that is not final.
 */
package com.velvonex.sdk.utils;

import android.view.Gravity;

public class Constants {

    /**
     * DEBUG is not final and defaults to false, so it reads false until some code assigns it at
     * run time. Every reader sees the same single flag.
     */
    public static boolean DEBUG;

    /**
     * Endpoint paths relative to a base address that is not held here. The four Facebook-related
     * paths start with '/' while the others do not, and the order paths end with '/'. The final
     * URL therefore depends on how the calling code joins each path to its base.
     */
    public static final class Url {
        public static final String LOGIN = "esOauth/authorize";
        public static final String GET_ORDER_INFO = "order/create/";
        public static final String GET_PAY_CHANNEL_PRODUCT_ID = "order/productIdMapping/"; //拉取Google 渠道内的商品 Product ID
        public static final String GET_DEFAULT_PAY_TYPE = "order/fetchAllPayments/"; //获取默认的支付方式
        public static final String CONFIRM_ORDER_INFO = "order/sdkNotify/"; //确认订单信息

        public static final String BIND_ACCOUNT = "esOauth/bindAccount";
        public static final String RANDOM_USER = "esOauth/randomUser";
        public static final String SEND_STATISTICS = "log";
        public static final String SEND_FACEBOOK_INVITE_INFO = "/user/inviteApi"; //向服务器发送邀请请求
        public static final String GET_FACEBOOK_ACTIVITIES_DATA = "/user/getFBActivityInfoList"; //获取Facebook充值相关活动信息
        public static final String NOTIFY_FACEBOOK_ACTIVITY = "/user/notifyFBActivity"; //向服务器通知应用内Facebook活动
        public static final String FB_ACTIVITY_REPORT = "/api/FBActivityReport"; //向服务器汇报Facebook活动
    }

    /**
     * Result codes are plain ints grouped by range: 0 to 20 for account flows, 100 to 102 for init
     * and 200 to 212 for payment. One unbroken run from 300 to 330 covers the Facebook, ad and
     * points results. Only the ranges keep the groups apart, so a new code must go into a free
     * slot of its own group.
     */
    public static final class StatusCode {
        /**
         * Every code in this class is an offset from this private zero, so changing it would shift
         * all of them at once.
         */
        private static final int BASE = 0;
        /**
         * SUCCESS and FAIL share 0 and 1 with LOGIN_SUCCESS and LOGIN_FAIL, so the number alone
         * does not tell which of each pair was meant.
         */
        public static final int SUCCESS = BASE;
        public static final int FAIL = BASE + 1;

        //login
        public static final int LOGIN_SUCCESS = BASE;
        public static final int LOGIN_FAIL = BASE + 1;
        public static final int LOGIN_CANCEL = BASE + 2;
        public static final int REGIST_SUCCESS = BASE + 3;
        public static final int REGIST_FAIL = BASE + 4;
        public static final int SWITCH_FAIL = BASE + 5;
        public static final int SWITCH_SUCCESS = BASE + 6;
        public static final int SWITCH_CANCEL = BASE + 7;
        public static final int BIND_SUCCESS = BASE + 8;
        public static final int BIND_FAIL = BASE + 9;

        /**
         * Values jump from BIND_FAIL at 9 to 14 here; 10 to 13 are not assigned in this class.
         */
        public static final int EXIT_GAME = BASE + 14;
        public static final int CONTINUE_GAME = BASE + 15;

        //login
        public static final int FACEBOOK_LOGIN_SUCCESS = BASE + 16;
        public static final int FACEBOOK_LOGIN_FAIL = BASE + 17;
        public static final int GOOGLE_LOGIN_SUCCESS = BASE + 18;
        public static final int GOOGLE_LOGIN_FAIL = BASE + 19;
        public static final int LOGOUT_SUCCESS = BASE + 20;

        //init
        public static final int INIT_SUCCESS = BASE + 100;
        public static final int INIT_FAIL = BASE + 101;
        /**
         * Init codes sit at 100 to 102, above the whole account range, so SDK_NO_INIT cannot
         * collide with any login or bind result.
         */
        public static final int SDK_NO_INIT = BASE + 102;

        //pay
        public static final int PAY_SUCCESS = BASE + 200;
        /**
         * Payment codes run from 200 to 212 without gaps. The order-info, order-confirmation and
         * product-id results share this range with the pay results.
         */
        public static final int PAY_CANCEL = BASE + 201;
        public static final int PAY_FAIL = BASE + 202;
        public static final int GET_ORDER_INFO_SUCCESS = BASE + 203;
        public static final int GET_ORDER_INFO_FAIL = BASE + 204;
        public static final int CONFIRM_ORDER_SUCCESS = BASE + 205;
        public static final int CONFIRM_ORDER_FAIL = BASE + 206;
        public static final int ONE_STORE_PAY_SUCCESS = BASE + 207;
        public static final int GET_PAY_CHANNEL_PRODUCT_ID_SUCCESS = BASE + 208;
        // 消耗Google 库存
        public static final int CONSUME_GOOGLE_INVENTOR = BASE + 209;
        // 开始原生支付
        public static final int START_NATIVE_PAY = BASE + 210;
        // 开始H5支付
        public static final int START_WEB_PAY = BASE + 211;
        // 调起原生及H5支付失败
        public static final int START_PAY_ERROR = BASE + 212;

        //Facebook 事件分享
        public static final int FACEBOOK_SHARE_SUCCESS = BASE + 300;
        public static final int FACEBOOK_SHARE_CANCEL = BASE + 301;
        public static final int FACEBOOK_SHARE_FAIL = BASE + 302;
        //Facebook邀请好友
        public static final int FACEBOOK_INVITE_SUCCESS = BASE + 303;
        public static final int FACEBOOK_INVITE_CANCEL = BASE + 304;
        public static final int FACEBOOK_INVITE_FAIL = BASE + 305;
        //获取当前可邀请的好友列表
        public static final int GET_INVITABLE_FRIENDS_SUCCESS = BASE + 306;
        public static final int GET_INVITABLE_FRIENDS_FAIL = BASE + 307;
        //向服务器发送邀请信件
        public static final int INVITE_FRIEND_SUCCESS = BASE + 308;
        public static final int INVITE_FRIEND_FAIL = BASE + 309;
        public static final int INVITE_FRIEND_CANCEL = BASE + 310;
        //从服务端获取应用内Facebook活动信息
        public static final int GET_FACEBOOK_ACTIVITIES_DATA_SUCCESS = BASE + 311;
        public static final int GET_FACEBOOK_ACTIVITIES_DATA_FAIL = BASE + 312;
        //回调Facebook应用内活动通知结果
        public static final int NOTIFY_FACEBOOK_ACTIVITY_SUCCESS = BASE + 313;
        public static final int NOTIFY_FACEBOOK_ACTIVITY_FAIL = BASE + 314;
        public static final int NOTIFY_FACEBOOK_ACTIVITY_REPORT_SUCCESS = BASE + 315;
        public static final int NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL = BASE + 316;
        //发送FANTI事件
        public static final int SEND_FANTI_EVENT_SUCCESS = BASE + 317;
        public static final int SEND_FANTI_EVENT_FAIL = BASE + 318;

        //广告返回码
        public static final int AD_CLICKED = BASE + 319;
        /**
         * Ad codes continue the 300 run from 319, right after the Facebook event codes, instead of
         * starting a range of their own. AD_NOT_READY and GOOGLE_PLAY_POINTS extend the run to
         * 330.
         */
        public static final int AD_CLOSED = BASE + 320;
        public static final int AD_LOADFAILED = BASE + 321;
        public static final int AD_DISPLAYED = BASE + 322;
        public static final int AD_LOADSUCCESSED = BASE + 323;
        public static final int AD_VIDEOCLICKED = BASE + 324;
        public static final int AD_VIDEOCLOSED = BASE + 325;
        public static final int AD_VIDEODISPLAYED = BASE + 326;
        public static final int AD_VIDEOREWARD = BASE + 327;
        public static final int AD_VIDEODONTREWARD = BASE + 328;
        //视频广告未加载
        public static final int AD_NOT_READY = BASE + 329;
        //谷歌积分
        public static final int GOOGLE_PLAY_POINTS = BASE + 330;
    }

    /**
     * A single literal rather than an offset from a BASE; no other constant in this class shares
     * its numbering.
     */
    public static final class PayType {
        //google支付
        public static final int GOOGLE_PLAY = 8;
    }

    /**
     * Login channels number from 1 through a separate private BASE. These values overlap
     * StatusCode values (FACEBOOK is 2, as is LOGIN_CANCEL), so the two sets must not be mixed.
     */
    public static final class LoginType {
        private static final int BASE = 0;
        public static final int VELVONEX = BASE + 1;
        public static final int FACEBOOK = BASE + 2;
        public static final int GOOGLE = BASE + 3;
        public static final int NAVER = BASE + 4;
        public static final int SWITCH = BASE + 5;
    }

    /**
     * Field names for product detail JSON. Two of the constants keep the lowercase spelling of
     * their own key text.
     */
    public static final class SkuDetails {
        public static final String PRODUCT_ID = "productId";
        public static final String TYPE = "type";
        public static final String price_amount_micros = "price_amount_micros";
        public static final String price_currency_code = "price_currency_code";
        public static final String PRICE = "price";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
    }

    /**
     * String keys whose constant names do not always match their text: ORDER_ID holds order_sn,
     * and DEVICEUUID and QUERYPAYTIME hold camelCase keys while most others are snake_case. Search
     * by the key string when tracing a field.
     */
    public static final class ParamsKey {
        public static final String LANGUAGE = "l";

        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String CHANNEL_DATA = "channel_data";
        /**
         * The key text is spelled from_swith_account, and any code that reads this key must use
         * exactly that spelling.
         */
        public static final String FROM_SWITH_ACCOUNT = "from_swith_account";
        public static final String LOGIN_FROM = "login_from";
        public static final String AMOUNT = "amount";
        public static final String SERVER_ID = "server_id";
        public static final String ROLE_ID = "role_id";
        public static final String ROLE_NAME = "role_name";
        public static final String ROLE_RANK = "role_rank";
        public static final String ROLE_INFO = "role_info";
        public static final String PRODUCT_NAME = "product_name";
        public static final String PRODUCT_ID = "product_id";
        public static final String PAY_INFO = "pay_info";//选择支付平台
        public static final String ORDER_DATA = "order_data";//google play下单方式，order内容
        public static final String CONTEXT = "context";
        public static final String DEVICE = "device";
        public static final String ACTIVITY_TYPE = "activity_type";
        public static final String ACTION_PARAMS = "action_params";
        public static final String ANALYSIS_ID = "analysis_id";
        public static final String USER_INFO = "user_info";
        public static final String SIGN = "sign";
        public static final String STATUS_CODE = "status_code";

        public static final String VELVONEX_NECESSARY_PERMISSION = "necessary_permission";
        public static final String SHOW_AUTO_LOGIN_DIALOG = "show_auto_login_dialog";

        public static final String CURRENCY_CODE = "currency_code";
        public static final String EXCHANGE_RATE = "exchange_rate";
        public static final String PAY_SIGN = "pay_sign";
        public static final String JH_CHANNEL = "jh_channel";
        public static final String JH_APP_ID = "jh_app_id";
        public static final String JH_SIGN = "jh_sign";

        public static final String PAY_CHANNEL_PRODUCT_ID = "channel_product_id";
        public static final String MSG = "msg";
        public static final String DEVICEUUID = "deviceUuid";
        public static final String FACEBOOK_FROM_OPEN_ID = "from_open_id";
        public static final String FACEBOOK_TO_OPEN_ID = "to_open_id";
        public static final String ORDER_ID = "order_sn";
        public static final String CP_TRADE_NO = "cp_trade_no";
        public static final String QUERYPAYTIME = "queryPayTime";
        public static final String ISPAYING = "ispaying";
        public static final String EVENT_NAME = "event_name";
        public static final String EVENT_RECORD = "event_record";
        public static final String PAY_PLATFORM = "pay_platform";
        public static final String WEB_PAY_URL = "web_pay_url";

        public static final String EXTRA_DATA = "extra_data";

        public static final String TIME = "time";

        public static final String APPSFLYER_UID = "appsflyer_uid";
    }

    public static final class ClassName {
        /**
         * A fully qualified class name kept as a string, so the compiler does not check that the
         * class exists. Renaming or moving that class needs this value updated by hand.
         */
        public static final String JUNHAIADS = "com.velvonex.sdk.upltvAd.VelvonexAdsSdk";
    }

    public static final class EventType {
        public static final int FACEBOOK_SOCIAL = 1;
        public static final int ACCOUNT = 2;
        public static final int PAY = 3;
    }

    /**
     * User types start at 0, unlike LoginType. GOOGLE is 2 here but 3 in LoginType, so converting
     * between the two needs an explicit mapping.
     */
    public static final class UserType {
        public static final int OFFICIAL = 0;
        public static final int GUEST = 1;
        public static final int GOOGLE = 2;
        public static final int FACEBOOK = 3;
    }

    /**
     * Source names held as strings; there is no entry here for the OFFICIAL user type.
     */
    public static final class UserFrom {
        public static final String TOURIST = "tourist";
        public static final String GOOGLE = "google";
        public static final String FACEBOOK = "facebook";
    }

    /**
     * Aliases of the platform Gravity constants, so these hold the framework's values rather than
     * values defined by the SDK.
     */
    public static final class GRAVITY {
        public static final int TOP = Gravity.TOP;
        public static final int BOTTOM = Gravity.BOTTOM;
    }

    public static final class EventCode {
        public static final int ON_CREATE = 1;
        public static final int ON_PAUSE = 2;
        public static final int ON_RESUME = 3;
        public static final int ON_PAY_SUCCESS = 4;
        public static final int ON_LOGIN_SUCCESS = 5;
        /**
         * Event codes run from 1 to 18 with 6 unassigned, so ON_CHARGE_REQUEST comes straight
         * after ON_LOGIN_SUCCESS.
         */
        public static final int ON_CHARGE_REQUEST = 7;
        /**
         * 进入服务器
         */
        public static final int ON_ENTER_SERVER = 8;
        /**
         * 角色创建
         */
        public static final int ON_ROLE_CREATE = 9;
        /**
         * 角色升级
         */
        public static final int ON_ROLE_UPDATE = 10;
        /**
         * 事件点埋点，包括加入购物车，加入愿望单，点击事件
         */
        public static final int ON_TRACK_EVENT = 11;

        /**
         * banner事件点击
         */
        public static final int ON_BANNER_CLICK = 12;

        /**
         * 视频点击
         */
        public static final int ON_VIDEO_CLICK = 13;

        /**
         * 视频加载
         */
        public static final int ON_VIDEO_SHOW = 14;
        /**
         * 注册成功
         */
        public static final int ON_REGISTRATION_SUCCESS = 15;
        /**
         * 开始支付(谷歌渠道下单之前调用)
         */
        public static final int ON_START_PAY = 16;
        /**
         * 加入购物车
         */
        public static final int ON_ADD_TO_CART = 17;
        /**
         * 加入愿望单
         */
        public static final int ON_ADD_TO_WISHLIST = 18;
    }

}
