// Stand-in for the SDK's server, for tests and the start run (see the class comment).
package com.velvonex.sdk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the SDK's server (not the real service), on 127.0.0.1. It answers the endpoints of
 * RequestApi with {"ret", "msg", "content"} as VelvonexHttpHelper reads them (ret 1 = success) and
 * keeps guests, sessions, Google/Facebook bindings, orders and Facebook activities in memory.
 * Api endpoints live under /v1/, the Facebook ones at the root. Every request body is recorded per
 * path (JSON bodies as they are, form bodies as an object of their fields).
 */
public class SdkServer {
    private final MockWebServer server = new MockWebServer();
    /** Users by user_id, by user_identification and by "user_type:openid" of a bound identity. */
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, String> productMapping = new HashMap<>();
    private final Map<String, JsonObject> activities = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final List<String> refused = new ArrayList<>();
    private boolean webPay;
    private int failConfirmations;
    private int nextUserId = 10001;
    private int nextOrder = 1;

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Root of the server, e.g. http://127.0.0.1:port/ (base of the Facebook and data endpoints). */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Base of the api endpoints (the velvonex_api_url setting): rootUrl() + "v1/". */
    public String apiUrl() {
        return rootUrl() + "v1/";
    }

    /** order/productIdMapping/ answers channelProductId for this SDK product id. */
    public synchronized void mapProduct(String productId, String channelProductId) {
        productMapping.put(productId, channelProductId);
    }

    /** order/fetchAllPayments/ answers web_pay_status "1" when on, "0" (Google Play) when off (default). */
    public synchronized void setWebPay(boolean on) {
        webPay = on;
    }

    /** The next count order/sdkNotify/ calls answer HTTP 500 (the helper retries, then reports 206). */
    public synchronized void failNextConfirmations(int count) {
        failConfirmations = count;
    }

    /** Adds an activity to the list /user/getFBActivityInfoList answers; its id is activityType. */
    public synchronized void addActivity(String activityType, String title) {
        JsonObject activity = new JsonObject();
        activity.addProperty("activity_type", activityType);
        activity.addProperty("title", title);
        activities.put(activityType, activity);
    }

    /** From now on requests on the path (e.g. "/user/notifyFBActivity") are refused: ret 0. */
    public synchronized void refuse(String path) {
        refused.add(path);
    }

    /** Bodies received on a path such as "/v1/log" or "/user/inviteApi", oldest first. */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> list = received.get(path);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<>(list);
    }

    /**
     * A user (user_id, user_identification, user_type, user_from, is_bind_google,
     * is_bind_facebook, google_openid, facebook_openid) found by user_id, user_identification,
     * session_id or "user_type:openid" of a bound identity; null when unknown.
     */
    public synchronized JsonObject user(String key) {
        JsonObject user = users.containsKey(key) ? users.get(key) : sessions.get(key);
        return user == null ? null : user.deepCopy();
    }

    /** An order (order_sn, user_id, product_id, out_trade_no, confirmed, channel_data); null when unknown. */
    public synchronized JsonObject order(String orderSn) {
        JsonObject order = orders.get(orderSn);
        return order == null ? null : order.deepCopy();
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String body = request.getBody().readUtf8();
        JsonObject in = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : form(body);
        if (!received.containsKey(path)) {
            received.put(path, new ArrayList<JsonObject>());
        }
        received.get(path).add(in);
        if (refused.contains(path)) {
            return reply(0, "refused", null);
        }
        switch (path) {
            case "/v1/esOauth/randomUser":
                return reply(1, "ok", userContent(newUser(1, "tourist", null)));
            case "/v1/esOauth/authorize":
                return authorize(obj(in, "user"));
            case "/v1/esOauth/bindAccount":
                return bind(obj(in, "user"));
            case "/v1/order/productIdMapping/":
                return productIdMapping(str(obj(in, "game_product"), "product_id"));
            case "/v1/order/fetchAllPayments/": {
                JsonObject content = new JsonObject();
                content.addProperty("web_pay_status", webPay ? "1" : "0");
                content.addProperty("web_pay_url", rootUrl() + "webpay");
                return reply(1, "ok", content);
            }
            case "/v1/order/create/":
                return createOrder(in);
            case "/v1/order/sdkNotify/":
                return confirmOrder(in);
            case "/v1/log":
                return reply(1, "ok", new JsonObject());
            case "/user/inviteApi":
                return str(in, "from_open_id").isEmpty() || str(in, "to_open_id").isEmpty()
                        ? reply(0, "from_open_id and to_open_id are required", null) : reply(1, "ok", null);
            case "/user/getFBActivityInfoList": {
                JsonArray list = new JsonArray();
                for (JsonObject activity : activities.values()) {
                    list.add(activity.deepCopy());
                }
                JsonObject content = new JsonObject();
                content.add("activities", list);
                return reply(1, "ok", content);
            }
            case "/user/notifyFBActivity":
                return activities.containsKey(str(in, "activity_type"))
                        ? reply(1, "ok", null) : reply(0, "unknown activity", null);
            case "/api/FBActivityReport":
                return in.has("event_record") ? reply(1, "ok", null) : reply(0, "event_record is required", null);
            case "/webpay":
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><head><title>Web pay</title></head><body><h1>Web pay</h1></body></html>");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /**
     * Google (2) / Facebook (3) log in by openid, new ones created; guests, and guests who bound an
     * identity (their stored account has the bound type but no openid), by user_identification.
     */
    private MockResponse authorize(JsonObject requestUser) {
        int type = num(requestUser, "user_type");
        String openid = str(requestUser, "openid");
        JsonObject user;
        if ((type == 2 || type == 3) && !openid.isEmpty()) {
            user = users.get(type + ":" + openid);
            if (user == null) {
                user = newUser(type, str(requestUser, "user_from"), openid);
            }
        } else {
            user = guest(str(requestUser, "user_identification"));
            if (user == null) {
                return reply(1009, "unknown user, please log in again", null);
            }
        }
        return reply(1, "ok", userContent(user));
    }

    /** Binds the Google/Facebook identity to the user of user_identification; content.bind = true. */
    private MockResponse bind(JsonObject requestUser) {
        int type = num(requestUser, "user_type");
        String openid = str(requestUser, "openid");
        JsonObject user = guest(str(requestUser, "user_identification"));
        if (user == null) {
            return reply(0, "unknown user", null);
        }
        if ((type != 2 && type != 3) || openid.isEmpty()) {
            return reply(0, "a Google or Facebook openid is required", null);
        }
        JsonObject owner = users.get(type + ":" + openid);
        String bound = str(user, type == 3 ? "facebook_openid" : "google_openid");
        if ((owner != null && owner != user) || (!bound.isEmpty() && !bound.equals(openid))) {
            return reply(0, "this account is already bound", null);
        }
        bindTo(user, type, openid);
        user.addProperty("user_type", type);
        user.addProperty("user_from", str(requestUser, "user_from"));
        JsonObject content = new JsonObject();
        content.addProperty("bind", true);
        return reply(1, "ok", content);
    }

    private MockResponse productIdMapping(String productId) {
        String channelProductId = productMapping.get(productId);
        if (channelProductId == null) {
            return reply(0, "no channel product for " + productId, null);
        }
        JsonObject content = new JsonObject();
        content.addProperty("product_id", productId);
        content.addProperty("channel_product_id", channelProductId);
        return reply(1, "ok", content);
    }

    /** Needs a known session (user.access_token) and game_product.product_id; content.order.order_sn. */
    private MockResponse createOrder(JsonObject in) {
        JsonObject user = sessions.get(str(obj(in, "user"), "access_token"));
        JsonObject product = obj(in, "game_product");
        if (user == null) {
            return reply(0, "invalid session", null);
        }
        if (str(product, "product_id").isEmpty()) {
            return reply(0, "product_id is required", null);
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_sn", "VX" + System.currentTimeMillis() + "-" + nextOrder++);
        order.addProperty("user_id", str(user, "user_id"));
        order.addProperty("product_id", str(product, "product_id"));
        order.addProperty("out_trade_no", str(product, "out_trade_no"));
        order.addProperty("confirmed", false);
        orders.put(str(order, "order_sn"), order);
        JsonObject content = new JsonObject();
        content.add("order", order.deepCopy());
        return reply(1, "ok", content);
    }

    /** A known order_sn with channel_product.channel_data is confirmed; tests can make calls fail. */
    private MockResponse confirmOrder(JsonObject in) {
        if (failConfirmations > 0) {
            failConfirmations--;
            return new MockResponse().setResponseCode(500);
        }
        JsonObject order = orders.get(str(obj(in, "order"), "order_sn"));
        String channelData = str(obj(in, "channel_product"), "channel_data");
        if (order == null) {
            return reply(0, "unknown order", null);
        }
        if (channelData.isEmpty()) {
            return reply(0, "purchase data is missing", null);
        }
        order.addProperty("confirmed", true);
        order.addProperty("channel_data", channelData);
        JsonObject content = new JsonObject();
        content.add("order", order.deepCopy());
        return reply(1, "ok", content);
    }

    private JsonObject newUser(int type, String from, String openid) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(nextUserId++));
        user.addProperty("user_identification", "gid-" + UUID.randomUUID());
        user.addProperty("user_type", type);
        user.addProperty("user_from", from);
        user.addProperty("is_bind_google", false);
        user.addProperty("is_bind_facebook", false);
        users.put(str(user, "user_id"), user);
        users.put(str(user, "user_identification"), user);
        if (openid != null) {
            bindTo(user, type, openid);
        }
        return user;
    }

    private void bindTo(JsonObject user, int type, String openid) {
        user.addProperty(type == 3 ? "facebook_openid" : "google_openid", openid);
        user.addProperty(type == 3 ? "is_bind_facebook" : "is_bind_google", true);
        users.put(type + ":" + openid, user);
    }

    private JsonObject guest(String identification) {
        JsonObject user = users.get(identification);
        return user != null && identification.equals(str(user, "user_identification")) ? user : null;
    }

    /** content.user: the user plus a new session_id. */
    private JsonObject userContent(JsonObject user) {
        String session = "ses-" + UUID.randomUUID();
        sessions.put(session, user);
        JsonObject copy = user.deepCopy();
        copy.addProperty("session_id", session);
        JsonObject content = new JsonObject();
        content.add("user", copy);
        return content;
    }

    private static MockResponse reply(int ret, String msg, JsonObject content) {
        JsonObject json = new JsonObject();
        json.addProperty("ret", ret);
        json.addProperty("msg", msg);
        json.add("content", content == null ? new JsonObject() : content);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString());
    }

    private static JsonObject obj(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    private static String str(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int num(JsonObject json, String key) {
        String value = str(json, key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static JsonObject form(String body) {
        JsonObject fields = new JsonObject();
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }
}
