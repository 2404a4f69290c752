/*
 * Builds the JSON body sent with SDK server calls. The Context constructor fills the device, game,
 * time and channel blocks and leaves the other blocks as empty objects. Callers then take each
 * block through its getter, set its fields in place, set the sign and call toString. One shared
 * Gson parses the device JSON and writes both the model and each block. Because it does not
 * serialize nulls, any unset field or block is left out of the output, while an empty block prints
 * as {}.
 */
package com.velvonex.sdk.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CoreConfig;

/**
 * The request body of every SDK server call. Field names are the JSON keys; toString() is the
 * JSON. A new Model carries device, game, time and channel_platform, and empty blocks for the rest.
 */
public class Model {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private User user;
    private Device device;
    private Game game;
    /**
     * Epoch seconds.
     */
    private Long time;
    /**
     * Null until setSign is called, so the "sign" key is missing from toString output before that.
     */
    private String sign;
    private ChannelPlatform channel_platform;
    private GameProduct game_product;
    private PaymentsChannel payments_channel;
    private Order order;
    private Role role;
    private ChannelProduct channel_product;
    private AnalysisData analysis_data;
    private Facebook facebook;

    /**
     * For Gson.
     */
    private Model() {
    }

    /**
     * Reads CoreConfig once, and the same Velvonex channel value goes into both game.channel_id
     * and channel_platform.channel_id. The nested classes' private fields are set directly, which
     * Java allows from the enclosing class.
     */
    public Model(Context context) {
        CoreConfig config = CoreConfig.getInstance(context);
        // Maps the device JSON onto Device by key: keys without a matching field are dropped and
        // missing keys stay null. A null string gives a null device, which is then left out of the
        // body.
        device = GSON.fromJson(DeviceInfo.getInstance(context).getDeviceInfoNew(context), Device.class);
        game = new Game();
        game.app_id = config.getAppId();
        game.channel_id = config.getVelvonexChannel();
        game.sdk_version = SdkInfo.newInstance().getSdkVersion();
        // Integer division truncates the milliseconds, so 12999 ms becomes 12 s.
        time = System.currentTimeMillis() / 1000;
        channel_platform = new ChannelPlatform();
        channel_platform.channel_id = config.getVelvonexChannel();
        // These blocks start with every field null, so each prints as {} until a caller fills it.
        user = new User();
        game_product = new GameProduct();
        payments_channel = new PaymentsChannel();
        order = new Order();
        role = new Role();
        channel_product = new ChannelProduct();
        analysis_data = new AnalysisData();
        facebook = new Facebook();
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * The getters return the model's own block objects, so setting fields on what they return
     * changes this model's body.
     */
    public User getUser() {
        return user;
    }

    public Device getDevice() {
        return device;
    }

    public Game getGame() {
        return game;
    }

    public Long getTime() {
        return time;
    }

    public ChannelPlatform getChannel_platform() {
        return channel_platform;
    }

    public GameProduct getGame_product() {
        return game_product;
    }

    public PaymentsChannel getPayments_channel() {
        return payments_channel;
    }

    public Order getOrder() {
        return order;
    }

    public Role getRole() {
        return role;
    }

    public ChannelProduct getChannel_product() {
        return channel_product;
    }

    public AnalysisData getAnalysis_data() {
        return analysis_data;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    @Override
    public String toString() {
        // Serializes fields under their declared names, with nested blocks as objects. A fresh
        // Model with nothing else set yields "time" as a number and "user":{}, but no "sign" key.
        return GSON.toJson(this);
    }

    /**
     * A block of the model; its text is its JSON.
     */
    abstract static class Block {
        @Override
        public String toString() {
            // Gives one block's JSON on its own through the outer class's shared Gson; an Order
            // whose order_sn is A1 prints as {"order_sn":"A1"}.
            return GSON.toJson(this);
        }
    }

    public static class User extends Block {
        private String user_id;
        private String access_token;
        /**
         * Boxed so that an unset type is left out of the JSON rather than sent as 0.
         */
        private Integer user_type;
        private String user_from;
        private String user_name;
        private String nick_name;
        private String openid;
        private String email;
        private String user_identification;

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public Integer getUser_type() {
            return user_type;
        }

        public void setUser_type(Integer user_type) {
            this.user_type = user_type;
        }

        public String getUser_from() {
            return user_from;
        }

        public void setUser_from(String user_from) {
            this.user_from = user_from;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getEmail() {
            return email;
        }

        public void setUser_identification(String user_identification) {
            this.user_identification = user_identification;
        }
    }

    /**
     * The keys of DeviceInfo.getDeviceInfoNew.
     */
    public static class Device extends Block {
        /**
         * These fields have no setters and are filled only by Gson in the Model constructor, so
         * their names must match the device JSON keys.
         */
        private String screen_size;
        private String device_id;
        private String device_name;
        private String imsi;
        private String imei;
        private String system_version;
        private String sdk_version;
        private String package_name;
    }

    public static class Game extends Block {
        /**
         * Written directly by the Model constructor from CoreConfig and SdkInfo; this block has no
         * accessors.
         */
        private String app_id;
        private String channel_id;
        private String sdk_version;
    }

    public static class ChannelPlatform extends Block {
        private String channel_id;
    }

    public static class GameProduct extends Block {
        private String out_trade_no;
        /**
         * Amounts and counts are strings, so they go out as JSON strings, "9.99" rather than 9.99.
         */
        private String currency_amount;
        private String currency_code;
        private String product_id;
        private String product_name;
        private String product_count;
        private String request_url;

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public void setCurrency_amount(String currency_amount) {
            this.currency_amount = currency_amount;
        }

        public void setCurrency_code(String currency_code) {
            this.currency_code = currency_code;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setProduct_count(String product_count) {
            this.product_count = product_count;
        }

        public void setRequest_url(String request_url) {
            this.request_url = request_url;
        }
    }

    public static class PaymentsChannel extends Block {
        private String payments_channel_id;

        public void setPayments_channel_id(String payments_channel_id) {
            this.payments_channel_id = payments_channel_id;
        }
    }

    public static class Order extends Block {
        private String order_sn;

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }
    }

    public static class Role extends Block {
        private String role_id;
        private String role_name;
        private String role_level;
        private String role_server_id;
        private String role_server_name;

        public void setRole_id(String role_id) {
            this.role_id = role_id;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }

        public void setRole_level(String role_level) {
            this.role_level = role_level;
        }

        public void setRole_server_id(String role_server_id) {
            this.role_server_id = role_server_id;
        }

        public void setRole_server_name(String role_server_name) {
            this.role_server_name = role_server_name;
        }
    }

    public static class ChannelProduct extends Block {
        /**
         * Carried as one string; the model does not parse it.
         */
        private String channel_data;

        public String getChannel_data() {
            return channel_data;
        }

        public void setChannel_data(String channel_data) {
            this.channel_data = channel_data;
        }
    }

    public static class AnalysisData extends Block {
        private String event;
        private String date_ver;
        private String af_id;

        public void setEvent(String event) {
            this.event = event;
        }

        public void setDate_ver(String date_ver) {
            this.date_ver = date_ver;
        }

        public void setAf_id(String af_id) {
            this.af_id = af_id;
        }
    }

    public static class Facebook extends Block {
        /**
         * Sent under the facebook key, apart from the user block's own access_token.
         */
        private String access_token;

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }
    }
}
