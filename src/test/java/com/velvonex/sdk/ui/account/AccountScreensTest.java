/*
 * Drives the account screens from the game's side, switching and binding accounts through the
 * Google and Facebook sign-in screens. setUp starts and launches the game, logs in, and records
 * the what code of every EventObservable message in events. open starts the flow from the game
 * script and returns the first screen. click presses a button and follows the screen it starts.
 * signIn answers the sign-in screen that a button started, with a chosen result. toGame hands the
 * last screen's result back to the game activity. tip waits for a PromptDialog newer than the last
 * one read, so successive calls return successive tips.
 */
package com.velvonex.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.game.platform.PlatformEvent;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.JsonObject;
import com.talvodor.jsy.Harness;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.event.EventObservable;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.widget.PromptDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The account screens as the game opens them, signing in through the Google and Facebook screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Harness h;
    /**
     * Holds the prompt dialog that tip last returned; the next call waits for a different one.
     */
    private Dialog lastTip;
    /**
     * Holds the result codes that the accountManage callback reported.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Holds the what field of each EventObservable message seen after the observer was added.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        h.startGame();
        h.script("platformLaunch", "");
        h.login();
        EventObservable.getInstance().addObserver((o, m) -> events.add(m.what));
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    /** The game's userSwitch opens the account screen under request code 1000. */
    private AccountManagerActivity open() {
        h.script("userSwitch", "");
        // getNextStartedActivityForResult removes the recorded start from the shadow's queue while
        // reading it, so each start is checked once.
        assertEquals(1000, shadowOf(h.main).getNextStartedActivityForResult().requestCode);
        return Harness.next(h.main, AccountManagerActivity.class);
    }

    /** Each screen opens the next in its place, forwarding the request for a result. */
    private static <T extends Activity> T click(Activity screen, int id, Class<T> next) {
        screen.findViewById(id).performClick();
        // Each screen finishes as it opens the next and sets FLAG_ACTIVITY_FORWARD_RESULT, so the
        // final screen's result goes to the game's request 1000 rather than to this screen.
        assertTrue(screen.isFinishing());
        assertTrue((shadowOf(screen).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return Harness.next(screen, next);
    }

    private ContinueSwitchAccountActivity continueSwitch() {
        SwitchAccountActivity sw = click(open(), R.id.btn_switch_account, SwitchAccountActivity.class);
        return click(sw, R.id.btn_continue_switch, ContinueSwitchAccountActivity.class);
    }

    private static Intent google(String id) {
        return new Intent().putExtra(GoogleSignInApi.EXTRA_ID, id)
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, id + "@mail.example")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "G " + id);
    }

    private static Intent facebook(String id) {
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id)
                .putExtra(LoginManager.EXTRA_NAME, "F " + id).putExtra(LoginManager.EXTRA_TOKEN, "tok-" + id);
    }

    /** Presses a sign-in button; the sign-in screen it starts answers. */
    private static void signIn(Activity screen, int button, int resultCode, Intent data) {
        screen.findViewById(button).performClick();
        // The sign-in screen was started for a result; receiveResult hands resultCode and data
        // back to the screen as that sign-in screen's answer.
        Intent signInScreen = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(signInScreen, resultCode, data);
    }

    /** The text of the next tip shown. */
    private String tip() {
        // Waiting for a dialog other than lastTip stops one tip being read twice when a test
        // expects two tips in a row.
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog
                && ShadowDialog.getLatestDialog() != lastTip);
        lastTip = ShadowDialog.getLatestDialog();
        return ((TextView) lastTip.findViewById(R.id.account_text)).getText().toString();
    }

    /** Android forwards the last screen's result to the game activity under 1000. */
    private void toGame(Activity last) {
        assertTrue(last.isFinishing());
        // Delivers the forwarded result to the game activity under request 1000, since every
        // screen in the chain forwarded that request.
        shadowOf(h.main).callOnActivityResult(1000, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
        Harness.idle();
    }

    private static Account account() {
        return AccountManager.newInstance().getAccount();
    }

    private void switched(ContinueSwitchAccountActivity cont, int type, String openId, String nick) {
        // Switching ends asynchronously: the continue screen finishes once the sign-in is handled,
        // with status_code 6 in its result.
        Harness.idleUntil(cont::isFinishing);
        assertEquals(6, shadowOf(cont).getResultIntent().getIntExtra("status_code", -1));
        toGame(cont);
        // The game expects exactly one logout. The EventObservable code expected is 8 for type 2
        // (the Google switch) and 7 otherwise.
        assertEquals(1, h.sent(PlatformEvent.GAME_LOGOUT).size());
        assertEquals("Signed in as " + nick, tip());
        assertTrue(events.contains(type == 2 ? 8 : 7));
        assertEquals(type, (int) account().getUserType());
        assertEquals(openId, account().getOpenId());
        // The stored user_identification must match the server's record under the key type:openId,
        // for example "2:g1".
        assertEquals(str(h.sdkServer.user(type + ":" + openId), "user_identification"),
                account().getUserIdentification());
    }

    private static String str(JsonObject json, String key) {
        return json.get(key).getAsString();
    }

    @Test
    public void switchViaGoogle() {
        ContinueSwitchAccountActivity cont = continueSwitch();
        // google("g1") answers with the display name "G g1", which the "Signed in as" tip repeats.
        signIn(cont, R.id.google_btn, Activity.RESULT_OK, google("g1"));
        switched(cont, 2, "g1", "G g1");
        assertTrue(account().getIsBindGoogle());
    }

    @Test
    public void switchViaFacebook() {
        ContinueSwitchAccountActivity cont = continueSwitch();
        signIn(cont, R.id.facebook_btn, Activity.RESULT_OK, facebook("f1"));
        switched(cont, 3, "f1", "F f1");
        // Entry 0 of /v1/esOauth/authorize comes from the setUp login, so entry 1 is this Facebook
        // sign-in, and it carries the token "tok-f1".
        JsonObject sent = h.sdkServer.received("/v1/esOauth/authorize").get(1);
        assertEquals("tok-f1", str(sent.getAsJsonObject("facebook"), "access_token"));
    }

    @Test
    public void bindGoogle() {
        // The guest's identification is the key the server keeps the user under, so the bound
        // openid is looked up with it below.
        String guest = account().getUserIdentification();
        BindAccountActivity bind = click(open(), R.id.btn_bind_account, BindAccountActivity.class);
        signIn(bind, R.id.google_btn, Activity.RESULT_OK, google("g1"));
        assertEquals("ok", tip());
        // After binding, only the bound provider's button is disabled, and the account's user type
        // becomes 2.
        assertFalse(bind.findViewById(R.id.google_btn).isEnabled());
        assertTrue(bind.findViewById(R.id.facebook_btn).isEnabled());
        assertTrue(account().getIsBindGoogle());
        assertEquals(2, (int) account().getUserType());
        assertEquals("g1", str(h.sdkServer.user(guest), "google_openid"));
        // Logging in again should succeed with the bound account; the second LOGIN_END message
        // carries "ok".
        h.script("platformLogin", ""); // the bound guest logs in again
        Harness.idleUntil(() -> h.sent(PlatformEvent.LOGIN_END).size() == 2);
        assertTrue(h.sent(PlatformEvent.LOGIN_END).get(1).contains("\"ok\""));
        // bound: straight to the continue screen; the bind screen opens with Google disabled
        click(open(), R.id.btn_switch_account, ContinueSwitchAccountActivity.class);
        bind = click(open(), R.id.btn_bind_account, BindAccountActivity.class);
        assertFalse(bind.findViewById(R.id.google_btn).isEnabled());
        assertTrue(bind.findViewById(R.id.facebook_btn).isEnabled());
    }

    @Test
    public void bindFacebookFromTheSwitchScreen() {
        String guest = account().getUserIdentification();
        SwitchAccountActivity sw = click(open(), R.id.btn_switch_account, SwitchAccountActivity.class);
        BindAccountActivity bind = click(sw, R.id.btn_go_bind, BindAccountActivity.class);
        signIn(bind, R.id.facebook_btn, Activity.RESULT_OK, facebook("f1"));
        assertEquals("ok", tip());
        assertFalse(bind.findViewById(R.id.facebook_btn).isEnabled());
        assertTrue(account().getIsBindFacebook());
        assertEquals(3, (int) account().getUserType());
        assertEquals("f1", str(h.sdkServer.user(guest), "facebook_openid"));
        // A Facebook bind sends the sign-in token to /v1/esOauth/bindAccount.
        assertEquals("tok-f1", str(h.sdkServer.received("/v1/esOauth/bindAccount").get(0)
                .getAsJsonObject("facebook"), "access_token"));
        // Back from the bind screen returns to the switch screen and forwards the request like the
        // other buttons.
        click(bind, R.id.account_btn_back, SwitchAccountActivity.class);
        bind = click(open(), R.id.btn_bind_account, BindAccountActivity.class);
        assertFalse(bind.findViewById(R.id.facebook_btn).isEnabled());
        assertTrue(bind.findViewById(R.id.google_btn).isEnabled());
    }

    @Test
    public void backAndCloseThroughThePublicCall() {
        // The public call opens the same screen under request 1000 and reports through this
        // callback once the game gets the result.
        VelvonexSDK.newInstance().accountManage((code, data) -> codes.add(code));
        assertEquals(1000, shadowOf(h.main).getNextStartedActivityForResult().requestCode);
        AccountManagerActivity manager = Harness.next(h.main, AccountManagerActivity.class);
        SwitchAccountActivity sw = click(manager, R.id.btn_switch_account, SwitchAccountActivity.class);
        ContinueSwitchAccountActivity cont = click(sw, R.id.btn_continue_switch, ContinueSwitchAccountActivity.class);
        sw = click(cont, R.id.account_btn_back, SwitchAccountActivity.class);
        manager = click(sw, R.id.account_btn_back, AccountManagerActivity.class);
        // Closing from the manager screen ends the flow without a switch: the callback gets 7, the
        // game gets no logout, and the user type stays 1.
        manager.findViewById(R.id.account_btn_close).performClick();
        toGame(manager);
        assertEquals("[7]", codes.toString());
        assertTrue(h.sent(PlatformEvent.GAME_LOGOUT).isEmpty());
        assertEquals(1, (int) account().getUserType());
    }

    @Test
    public void bindRefusedForAnIdentityOfAnotherUser() throws Exception {
        // Registering g-taken as its own Google user on the server first makes the bind below ask
        // for an identity that another user holds.
        String body = "{\"user\":{\"user_type\":2,\"user_from\":\"google\",\"openid\":\"g-taken\"}}";
        new OkHttpClient().newCall(new Request.Builder().url(h.sdkServer.apiUrl() + "esOauth/authorize")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();
        BindAccountActivity bind = click(open(), R.id.btn_bind_account, BindAccountActivity.class);
        signIn(bind, R.id.google_btn, Activity.RESULT_OK, google("g-taken"));
        assertEquals("this account is already bound", tip());
        // A refused bind leaves the Google button enabled and the account unchanged.
        assertTrue(bind.findViewById(R.id.google_btn).isEnabled());
        assertFalse(account().getIsBindGoogle());
        assertEquals(1, (int) account().getUserType());
    }

    @Test
    public void failedSignInsShowTheirTipAndSendNothing() {
        SwitchAccountActivity sw = click(open(), R.id.btn_switch_account, SwitchAccountActivity.class);
        BindAccountActivity bind = click(sw, R.id.btn_go_bind, BindAccountActivity.class);
        signIn(bind, R.id.facebook_btn, Activity.RESULT_CANCELED,
                new Intent().putExtra("error_message", "network"));
        assertEquals("Binding failed", tip());
        sw = click(bind, R.id.account_btn_back, SwitchAccountActivity.class);
        ContinueSwitchAccountActivity cont = click(sw, R.id.btn_continue_switch, ContinueSwitchAccountActivity.class);
        // Null data is handled too: the Google failure tip appears and the continue screen stays
        // open.
        signIn(cont, R.id.google_btn, Activity.RESULT_CANCELED, null);
        assertEquals("Sign-in with google failed", tip());
        assertFalse(cont.isFinishing());
        // No failed sign-in reaches the server: bindAccount stays empty and authorize holds only
        // the setUp login.
        assertTrue(h.sdkServer.received("/v1/esOauth/bindAccount").isEmpty());
        assertEquals(1, h.sdkServer.received("/v1/esOauth/authorize").size());
    }

    @Test
    public void noAccountGives5() {
        // Without a logged-in account, accountManage answers 5 straight away and starts no screen.
        h.script("platformLogout", "");
        VelvonexSDK.newInstance().accountManage((code, data) -> codes.add(code));
        assertEquals("[5]", codes.toString());
        assertNull(shadowOf(h.main).getNextStartedActivity());
    }
}
