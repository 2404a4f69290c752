/*
 * Runs the SDK's payment flow end to end on Robolectric. Each test starts the game through the
 * Harness and logs in, maps SDK product "p100" to store product "gem.1", and buys through the
 * game's script interface. It then checks three things together: the pay codes the game got, read
 * back from the log; the requests and order state on the harness's SDK server; and how many
 * purchases the Store still holds as owned. Tests wait 5.1 seconds between charges because a
 * second charge within 5 seconds is dropped.
 */
package com.velvonex.sdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Store;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.talvodor.jsy.Harness;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A new Harness for each test, created in setUp and shut down in tearDown, so each test starts
     * with its own game and server.
     */
    private Harness h;
    /**
     * Filled through into(results), where each answer appends two entries, code then data, so n
     * answers make 2n items.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        h = new Harness();
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    /** The game buys product "p100" (SDK id) through the script's charge interface. */
    public static void charge(Harness h) {
        // velvonexProductId "p100" resolves to "gem.1" through googlePlayUser's mapping, and
        // orderId "game-1" is what the server later stores as out_trade_no.
        h.script("charge", "{\"money\":\"10\",\"productCount\":\"1\",\"productName\":\"Gems\",\"roleId\":\"r1\","
                + "\"orderId\":\"game-1\",\"roleName\":\"Ann\",\"serverId\":\"s1\",\"serverName\":\"One\","
                + "\"productId\":\"g100\",\"velvonexProductId\":\"p100\",\"notifyUrl\":\"https://game.example/n\","
                + "\"roleLevel\":\"3\",\"vipLevel\":\"0\",\"rate\":\"10\",\"guildName\":\"G\"}");
    }

    /** The pay results the game got (JHPlatform logs each one). */
    public static List<Integer> toGame() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VELVONEX_LEINIAO")) {
            if (item.msg.startsWith("startPay retCode = ")) {
                // Splitting "startPay retCode = 200, ..." on "[=,] ?" gives "startPay retCode ",
                // "200", ... so index 1 is the code, and trim drops any space left over.
                codes.add(Integer.parseInt(item.msg.split("[=,] ?")[1].trim()));
            }
        }
        return codes;
    }

    /** Idles the main looper, moving its clock on (for the confirmation retries), until cond. */
    public static void await(Callable<Boolean> cond) throws Exception {
        // The limit is twenty seconds of wall time, and the assertion fails the test once that has
        // passed while cond is still false.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Advancing the looper clock 500 ms per round fires delayed retries without waiting
            // for them in real time. The 20 ms sleep gives background threads time to post their
            // answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    private void googlePlayUser(String type) throws Exception {
        h.startGame();
        h.loginRsp();
        // The mapping must exist before any charge so "p100" resolves. Store.product then offers
        // "gem.1" with the given type, INAPP or SUBS.
        h.sdkServer.mapProduct("p100", "gem.1");
        Store.product("gem.1", type);
    }

    private String orderSn() {
        // Reads the latest sdkNotify order. If no notify has arrived, get(-1) throws, so call this
        // only after a pay has reached the server.
        List<JsonObject> notes = h.sdkServer.received("/v1/order/sdkNotify/");
        return notes.get(notes.size() - 1).getAsJsonObject("order").get("order_sn").getAsString();
    }

    @Test
    public void chargePaysThroughGooglePlay() throws Exception {
        googlePlayUser(SkuType.INAPP);
        Store.paid();
        charge(h);
        await(() -> !toGame().isEmpty());
        assertEquals(Collections.singletonList(200), toGame());
        JsonObject mapping = h.sdkServer.received("/v1/order/productIdMapping/").get(0);
        assertEquals("8", mapping.getAsJsonObject("payments_channel").get("payments_channel_id").getAsString());
        assertEquals(32, mapping.get("sign").getAsString().length());
        JsonObject order = h.sdkServer.order(orderSn());
        assertTrue(order.get("confirmed").getAsBoolean());
        assertEquals("game-1", order.get("out_trade_no").getAsString());
        // Zero owned means the INAPP purchase was consumed after confirmation; a subscription in
        // subpay below stays owned.
        assertEquals(0, Store.owned());
        assertEquals("af_purchase", AppsFlyerLib.getInstance().getTrackedEvents()
                .get(AppsFlyerLib.getInstance().getTrackedEvents().size() - 1).name);
    }

    @Test
    public void userCancelGives201AndASecondChargeWithin5sIsDropped() throws Exception {
        googlePlayUser(SkuType.INAPP);
        charge(h);
        // The second charge comes at once, inside the 5-second window, so only one
        // fetchAllPayments request and one result (201, with no Store.paid()) occur.
        charge(h);
        await(() -> !toGame().isEmpty());
        assertEquals(Collections.singletonList(201), toGame());
        assertEquals(1, h.sdkServer.received("/v1/order/fetchAllPayments/").size());
    }

    @Test
    public void withoutALoggedInUserNothingIsPaidAndThePayFails() throws Exception {
        h.startGame();
        charge(h);
        // A fixed sleep rather than await, because the check is that nothing reaches the server,
        // which gives no condition to wait for.
        Thread.sleep(300);
        assertTrue(h.sdkServer.received("/v1/order/fetchAllPayments/").isEmpty());
        assertEquals(Collections.singletonList(202), toGame());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anotherPayTypeAnswerShowsTheMessage() throws Exception {
        h.startGame();
        h.loginRsp();
        // With the SDK server shut down, the request fails, so a "Network error" toast shows and
        // the game gets no pay result.
        h.sdkServer.shutdown();
        charge(h);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network error"));
        assertTrue(toGame().isEmpty());
    }

    @Test
    public void eachConfirmationGetsItsOwnRetries() throws Exception {
        googlePlayUser(SkuType.INAPP);
        Store.paid();
        // One failed confirmation here and three on the second charge still both end in 200, so
        // the retry count is per confirmation. Four failures, in the next test, give 206.
        h.sdkServer.failNextConfirmations(1);
        long start = System.currentTimeMillis();
        charge(h);
        await(() -> !toGame().isEmpty());
        // Sleeps out the rest of the 5-second window from the first charge; for example, if the
        // first pay took 1200 ms it sleeps 3900 ms.
        Thread.sleep(Math.max(0, 5100 - (System.currentTimeMillis() - start)));
        h.sdkServer.failNextConfirmations(3);
        charge(h);
        await(() -> toGame().size() == 2);
        assertEquals(Arrays.asList(200, 200), toGame());
    }

    @Test
    public void failedConfirmationIsSavedAndConfirmedOnTheNextPay() throws Exception {
        googlePlayUser(SkuType.INAPP);
        Store.paid();
        h.sdkServer.failNextConfirmations(4);
        long start = System.currentTimeMillis();
        charge(h);
        await(() -> !toGame().isEmpty());
        assertEquals(Collections.singletonList(206), toGame());
        String orderSn = orderSn();
        assertFalse(h.sdkServer.order(orderSn).get("confirmed").getAsBoolean());
        assertEquals(1, Store.owned());
        Thread.sleep(Math.max(0, 5100 - (System.currentTimeMillis() - start)));
        charge(h);
        await(() -> toGame().size() == 2);
        assertEquals(Arrays.asList(206, 200), toGame());
        assertTrue(h.sdkServer.order(orderSn).get("confirmed").getAsBoolean());
        // Only one order was created across both charges, so the second charge's 200 came from
        // confirming and consuming the saved purchase.
        assertEquals(1, h.sdkServer.received("/v1/order/create/").size());
        assertEquals(0, Store.owned());
    }

    private PayInfo payInfo() {
        PayInfo payInfo = new PayInfo();
        payInfo.setVelvonexProductId("p100");
        payInfo.setOrderId("game-2");
        payInfo.setAmount("5");
        payInfo.setCurrencyCode("USD");
        payInfo.setRoleInfo(new RoleInfo());
        return payInfo;
    }

    private <T> ApiCallBack<T> into(final List<Object> list) {
        return new ApiCallBack<T>() {
            @Override
            public void onFinished(int code, T data) {
                list.add(code);
                list.add(data);
            }
        };
    }

    @Test
    public void subpayConfirmsASubscriptionWithoutConsumingIt() throws Exception {
        googlePlayUser(SkuType.SUBS);
        Store.paid();
        VelvonexSDK.newInstance().subpay(payInfo(), into(results));
        await(() -> !results.isEmpty());
        assertEquals(200, results.get(0));
        assertTrue(h.sdkServer.order(orderSn()).get("confirmed").getAsBoolean());
        assertEquals(1, Store.owned());
    }

    @Test
    public void skuDetails() throws Exception {
        // Called before startGame, this request answers 1 with an empty map, and so does the empty
        // product list below.
        VelvonexSDK.newInstance().getSkuDetails(Collections.singletonList("gem.1"), into(results));
        h.startGame();
        Store.product("gem.1", SkuType.INAPP);
        VelvonexSDK.newInstance().getSkuDetails(new ArrayList<String>(), into(results));
        VelvonexSDK.newInstance().getSkuDetails(Arrays.asList("gem.1", "gem.none"), into(results));
        await(() -> results.size() == 6);
        assertEquals(Arrays.asList(1, Collections.emptyMap(), 1, Collections.emptyMap()), results.subList(0, 4));
        assertEquals(0, results.get(4));
        Map<?, ?> found = (Map<?, ?>) results.get(5);
        // The unknown "gem.none" is left out of the map rather than failing the call.
        assertEquals(Collections.singleton("gem.1"), found.keySet());
        assertEquals(SkuType.INAPP, ((JSONObject) found.get("gem.1")).getString("type"));
    }

    @Test
    public void queryPreRecordReportsAnOwnedPurchaseButNotWhilePaying() throws Exception {
        googlePlayUser(SkuType.INAPP);
        Store.product("gem.old", SkuType.INAPP);
        Store.own("gem.old");
        charge(h);
        await(() -> !h.sdkServer.received("/v1/order/create/").isEmpty());
        // This query, made while the pay is still running, never answers: results is still empty
        // after the game has its pay result.
        PayAction.getInstance().invokeQueryPreRecord(into(results));
        await(() -> !toGame().isEmpty());
        assertTrue(results.isEmpty());
        // Once the pay is over, the query answers 330 and gives the owned, unconsumed "gem.old" as
        // its message.
        PayAction.getInstance().invokeQueryPreRecord(into(results));
        await(() -> !results.isEmpty());
        assertEquals(330, results.get(0));
        assertEquals("gem.old", ((PayResult) results.get(1)).getMessage());
    }
}
