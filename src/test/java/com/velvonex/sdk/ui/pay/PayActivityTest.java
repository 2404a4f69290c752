/*
 * Opens the web pay screen the way the game reaches it and drives its page through the JavaScript
 * bridge. setUp logs in, turns on web pay on the SDK server and starts a charge. It then waits
 * until the game activity starts an activity under PayAction.PAY_REQUEST_CODE and builds
 * PayActivity from that intent. js finds an annotated bridge method by name through reflection and
 * calls it as the page's script would. PayTest's toGame gives the result codes the game received,
 * and each test checks them along with whether the screen finished.
 */
package com.velvonex.sdk.ui.pay;

import static com.velvonex.sdk.action.PayTest.toGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Store;
import com.appsflyer.AppsFlyerLib;
import com.talvodor.jsy.Harness;
import com.velvonex.sdk.action.PayAction;
import com.velvonex.sdk.action.PayTest;
import com.velvonex.sdk.fanti.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private Harness h;
    private PayActivity pay;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        h.startGame();
        h.loginRsp();
        h.sdkServer.setWebPay(true);
        PayTest.charge(h);
        // A one-slot array lets the lambda keep the start it found. Starts with another request
        // code are read and passed over until the pay start appears.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        Harness.idleUntil(() -> {
            started[0] = shadowOf(h.main).getNextStartedActivityForResult();
            return started[0] != null && started[0].requestCode == PayAction.PAY_REQUEST_CODE;
        });
        // Robolectric only records the start, so the screen is built and set up from the recorded
        // intent.
        pay = Robolectric.buildActivity(PayActivity.class, started[0].intent).setup().get();
        web = pay.findViewById(R.id.web_view);
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    /** The page calls the bridge object "velvonex" as its script would. */
    private Object js(String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("velvonex");
        // Only methods marked @JavascriptInterface are reachable from a page, so other methods
        // with the same name are skipped. The first match is called, and the arguments must fit
        // its parameters.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new AssertionError("the page has no " + name);
    }

    private JSONObject jsJson(String name) throws Exception {
        return new JSONObject((String) js(name));
    }

    private void awaitResult() {
        Harness.idleUntil(() -> !toGame().isEmpty());
    }

    @Test
    public void webPayPageReadsTheModelAndReportsThePayment() throws Exception {
        assertEquals(h.sdkServer.rootUrl() + "webpay", shadowOf(web).getLastLoadedUrl());
        // The user model's access_token keys the server's user record, and that record's user_id
        // must match.
        JSONObject user = jsJson("getUser_2");
        assertEquals(h.sdkServer.user(user.getString("access_token")).get("user_id").getAsString(),
                user.getString("user_id"));
        JSONObject product = jsJson("getGameProduct");
        assertEquals("p100", product.getString("product_id"));
        assertEquals("game-1", product.getString("out_trade_no"));
        assertEquals("10", product.getString("currency_amount"));
        assertEquals("USD", product.getString("currency_code"));
        JSONObject role = jsJson("getRole");
        assertEquals("r1", role.getString("role_id"));
        assertEquals("One", role.getString("role_server_name"));
        assertEquals("100", jsJson("getGame").getString("app_id"));
        assertEquals("7", jsJson("getChannelPlatform").getString("channel_id"));
        assertTrue(jsJson("getDevice").length() > 0);
        // The bridge time is in seconds and must be within 5 of the test's clock.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong((String) js("getTime")), 5);
        // The signature must be 32 lowercase hex characters, the length of an MD5 digest.
        assertTrue(((String) js("getSign", "{\"game\":" + js("getGame") + "}")).matches("[0-9a-f]{32}"));

        // status_code 1 reports a paid order. A dialog shows while the result is handled; then the
        // game gets 200 and AppsFlyer's last event is af_purchase.
        js("notifyPayResult", "{\"status_code\":1,\"msg\":\"paid\",\"order_sn\":\"VX9\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitResult();
        assertEquals(Collections.singletonList(200), toGame());
        assertTrue(pay.isFinishing());
        assertEquals("af_purchase", AppsFlyerLib.getInstance().getTrackedEvents()
                .get(AppsFlyerLib.getInstance().getTrackedEvents().size() - 1).name);
    }

    @Test
    public void webPayFailureGives202() throws Exception {
        // status_code 0 reports a failed payment, and the game gets 202.
        js("notifyPayResult", "{\"status_code\":0,\"msg\":\"declined\"}");
        awaitResult();
        assertEquals(Collections.singletonList(202), toGame());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void quitDialogStaysOrLeavesWith201() throws Exception {
        // Confirming in the quit dialog keeps the screen. Cancelling in the dialog that back opens
        // leaves the screen, and the game gets 201.
        pay.findViewById(R.id.close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.velvonex_confirm).performClick();
        assertFalse(pay.isFinishing());
        pay.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.velvonex_cancel).performClick();
        Harness.idle();
        assertEquals(Collections.singletonList(201), toGame());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void pageErrorShowsTheErrorLayoutAndATapReloads() throws Exception {
        final String url = h.sdkServer.rootUrl() + "webpay";
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // A main-frame error for the page's own URL swaps the web view for the error layout.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        }, null);
        View error = pay.findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        // Tapping the error layout shows the web view again and reloads the same URL.
        error.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pagePayStartsThatChannel() throws Exception {
        // Mapping p100 to gem.1 and listing gem.1 as an in-app product lets the channel-8 pay
        // reach the billing flow. That flow buys nothing here, so the game gets 201.
        h.sdkServer.mapProduct("p100", "gem.1");
        Store.product("gem.1", SkuType.INAPP);
        js("pay", 8, "");
        awaitResult();
        assertEquals("8", h.sdkServer.received("/v1/order/productIdMapping/").get(0)
                .getAsJsonObject("payments_channel").get("payments_channel_id").getAsString());
        assertEquals(Collections.singletonList(201), toGame());
        assertTrue(pay.isFinishing());
    }
}
