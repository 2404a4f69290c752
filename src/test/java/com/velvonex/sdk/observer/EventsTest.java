/*
 * Starts the game through a Harness before each test and checks what reaches AppsFlyer, Facebook,
 * GameAnalytics and the /v1/log endpoint from lifecycle changes, logins, user-data uploads, custom
 * events and payments. The helpers appsFlyer and facebook read the event names recorded so far
 * from lists kept on those libraries, so a test that wants only later events clears those lists
 * first. logs waits on the Harness's SDK server, because log posts arrive asynchronously, and then
 * returns every body received in arrival order. Each test shuts the Harness down afterwards.
 */
package com.velvonex.sdk.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.game.platform.PlatformEvent;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.gson.JsonObject;
import com.talvodor.jsy.Harness;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.action.PayAction;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.utils.Cryptography;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the game and the SDK report reaches the analytics stand-ins and the log endpoint. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Drives the game and SDK and records what its test server receives; it is rebuilt for each
     * test.
     */
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        // Starting the game produces the start-up records, including the first "active" log post,
        // that startPauseAndResumeReachAnalytics checks.
        h.startGame();
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    /**
     * Gives the AppsFlyer event names recorded so far, in order, in a new list, so events tracked
     * later don't change it.
     */
    private static List<String> appsFlyer() {
        List<String> names = new ArrayList<>();
        for (AppsFlyerLib.TrackedEvent e : AppsFlyerLib.getInstance().getTrackedEvents()) {
            names.add(e.name);
        }
        return names;
    }

    /**
     * Gives the Facebook event names logged so far, in order, in a new list.
     */
    private static List<String> facebook() {
        List<String> names = new ArrayList<>();
        for (AppEventsLogger.LoggedEvent e : AppEventsLogger.EVENTS) {
            names.add(e.name);
        }
        return names;
    }

    /** The statistics the log endpoint got, once count of them have arrived. */
    private List<JsonObject> logs(int count) {
        // idleUntil keeps running pending work until at least count posts are in. The result holds
        // every post, so with count 2, entry 0 is the start-up "active" post and entry 1 is the
        // next one.
        Harness.idleUntil(() -> h.sdkServer.received("/v1/log").size() >= count);
        return h.sdkServer.received("/v1/log");
    }

    /**
     * Reads analysis_data.event from a log body; it throws if either key is missing.
     */
    private static String event(JsonObject log) {
        return log.getAsJsonObject("analysis_data").get("event").getAsString();
    }

    /** Logs in and hands the game server's answer (the session's user) back; returns the uid. */
    private String login() throws Exception {
        // Clearing earlier LOGIN_END messages leaves only the answer to this login in that list,
        // which lets a test log in twice.
        h.sent(PlatformEvent.LOGIN_END).clear();
        return h.loginRsp();
    }

    @Test
    public void startPauseAndResumeReachAnalytics() {
        // The device UUID is expected as the user id in both AppsFlyer and GameAnalytics.
        String uuid = DeviceInfo.getInstance(h.main).getDeviceUUID(h.main);
        assertTrue(AppsFlyerLib.getInstance().isTrackingStarted());
        assertEquals("velvonex_af_key", AppsFlyerLib.getInstance().getDevKey());
        assertEquals(uuid, AppsFlyerLib.getInstance().getCustomerUserId());
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(Arrays.asList("fb_mobile_activate_app"), facebook());
        assertTrue(GameAnalytics.isInitialized());
        assertEquals("velvonex_ga_game_key", GameAnalytics.getGameKey());
        assertEquals("velvonex_ga_secret_key", GameAnalytics.getSecretKey());
        assertEquals(uuid, GameAnalytics.getUserId());
        // The first log post is the start-up "active" event, and it carries the AppsFlyer uid.
        JsonObject active = logs(1).get(0);
        assertEquals("active", event(active));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(h.main),
                active.getAsJsonObject("analysis_data").get("af_id").getAsString());

        // Pausing and resuming the game activity should add a deactivate event and then a second
        // activate event to Facebook, in that order.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(h.main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(h.main);
        assertEquals(Arrays.asList("fb_mobile_activate_app", "fb_mobile_deactivate_app",
                "fb_mobile_activate_app"), facebook());
    }

    @Test
    public void guestAndReturningLoginReachAnalytics() throws Exception {
        String uid = login();
        // A first login records a registration and then a login. Index 1 below is that login,
        // whose af_content_id is the MD5 of the uid.
        assertEquals(Arrays.asList("af_complete_registration", "af_login"), appsFlyer());
        assertEquals(Cryptography.md5(uid), AppsFlyerLib.getInstance().getTrackedEvents().get(1)
                .values.get("af_content_id"));
        assertTrue(facebook().contains("login_success"));
        // GameAnalytics receives the uid itself as a design event.
        assertEquals(Arrays.asList(uid), GameAnalytics.getDesignEvents());
        // Log entry 0 is the start-up "active" post, so this login is entry 1.
        JsonObject guest = logs(2).get(1);
        assertEquals("login", event(guest));
        assertEquals(uid, guest.getAsJsonObject("user").get("user_id").getAsString());
        assertEquals("tourist", guest.getAsJsonObject("user").get("user_from").getAsString());

        // The same account again after a logout: loaded from the database, no new registration.
        h.script("platformLogout", "");
        assertEquals(uid, login());
        // The returning login adds only af_login, and its log post is the third one.
        assertEquals(Arrays.asList("af_complete_registration", "af_login", "af_login"), appsFlyer());
        JsonObject returning = logs(3).get(2);
        assertEquals("login", event(returning));
        assertEquals("tourist", returning.getAsJsonObject("user").get("user_from").getAsString());
    }

    @Test
    public void cartAndWishlistReachAnalyticsAndUnknownActionsAreDropped() throws Exception {
        login();
        // Clearing the login's records leaves only what the three uploads below produce.
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
        AppEventsLogger.EVENTS.clear();
        Bundle cart = new Bundle();
        cart.putInt("action", 17);
        cart.putString("amount", "5");
        cart.putString("product_name", "Gems");
        cart.putString("currency_code", "USD");
        VelvonexSDK.newInstance().uploadUserData(cart);
        Bundle wish = new Bundle();
        wish.putInt("action", 18);
        VelvonexSDK.newInstance().uploadUserData(wish);
        Bundle unknown = new Bundle();
        unknown.putInt("action", 7);
        // Action 7 is expected to add nothing to either list, so only the cart and wishlist names
        // remain.
        VelvonexSDK.newInstance().uploadUserData(unknown);

        assertEquals(Arrays.asList("af_add_to_cart", "af_add_to_wishlist"), appsFlyer());
        // The amount string "5" reaches AppsFlyer unchanged as af_revenue, and the product name
        // becomes Facebook's fb_content_type.
        assertEquals("5", AppsFlyerLib.getInstance().getTrackedEvents().get(0).values.get("af_revenue"));
        assertEquals(Arrays.asList("fb_mobile_add_to_cart", "fb_mobile_add_to_wishlist"), facebook());
        assertEquals("Gems", AppEventsLogger.EVENTS.get(0).parameters.getString("fb_content_type"));
    }

    @Test
    public void trackEventReachesAppsFlyerAndGameAnalyticsButPurchaseOnlyGameAnalytics() {
        VelvonexSDK.newInstance().trackEvent("tutorial_done");
        // An event named af_purchase is expected in GameAnalytics but not in AppsFlyer, so
        // AppsFlyer holds only tutorial_done.
        VelvonexSDK.newInstance().trackEvent("af_purchase");
        assertEquals(Arrays.asList("tutorial_done"), appsFlyer());
        assertEquals(Arrays.asList("tutorial_done", "af_purchase"), GameAnalytics.getDesignEvents());
    }

    @Test
    public void payStartAndSuccessReachAnalyticsAndABadCurrencyIsDroppedByFacebookOnly() {
        PayInfo pay = new PayInfo();
        pay.setAmount("10");
        pay.setProductName("Gems");
        pay.setVelvonexProductId("p100");
        pay.setVelvonexOrderId("VX1");
        pay.setRate("1");
        pay.setCurrencyCode("USD");
        pay.setPlatform(PayAction.getInstance().initIPay(-999, null));
        PayAction.getInstance().notifyObserverStartPay(pay);
        PayAction.getInstance().notifyObserverPaySuccess(pay);

        assertEquals(Arrays.asList("af_initiated_checkout", "af_purchase"), appsFlyer());
        // This test clears nothing, so Facebook's list still starts with the start-up activate
        // event. The purchase is entry 2, and its valueToSum is the amount 10.
        assertEquals(Arrays.asList("fb_mobile_activate_app", "fb_mobile_initiated_checkout",
                "fb_mobile_purchase"), facebook());
        assertEquals(10.0, AppEventsLogger.EVENTS.get(2).valueToSum, 0);
        GameAnalytics.BusinessEvent business = GameAnalytics.getBusinessEvents().get(0);
        assertEquals("USD", business.currency);
        assertEquals("p100", business.itemId);
        assertEquals("8", business.store);

        // With currency "unknown", a second success adds a third AppsFlyer event (2 to 3) and a
        // second business event (1 to 2), while Facebook stays at three.
        pay.setCurrencyCode("unknown");
        PayAction.getInstance().notifyObserverPaySuccess(pay);
        assertEquals(3, appsFlyer().size());
        assertEquals(3, facebook().size());
        assertEquals(2, GameAnalytics.getBusinessEvents().size());
    }
}
