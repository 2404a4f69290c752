package com.game.platform;

import static com.talvodor.jsy.Harness.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvodor.jsy.Harness;
import com.velvonex.sdk.database.DbHelper;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.account.AccountManagerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The bridge jobs as the game script runs them, against the SDK's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JHPlatformTest {
    /**
     * Replaced inside one test to start a second process. tearDown shuts down whichever Harness is
     * current at the end.
     */
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        h.startGame();
        // Played here so that every test starts after launch, and so that LAUNCH_END already holds
        // exactly one answer.
        h.script("platformLaunch", "{}");
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    @Test
    public void launchAnswersWithThePreloadPath() throws Exception {
        // Index 0 is the answer to the launch played in setUp, because nothing else has launched
        // yet.
        JSONObject end = new JSONObject(h.sent(PlatformEvent.LAUNCH_END).get(0));
        assertEquals("ok", end.getString("status"));
        assertEquals("/sdcard/shooter7/", end.getString("preloadPath"));
    }

    @Test
    public void aNewGuestLogsInAndTheGameServerAnswerIsStored() throws Exception {
        JSONObject end = new JSONObject(h.login());
        assertEquals("ok", end.getString("status"));
        JsonObject user = h.sdkServer.user(end.getString("sessionId"));
        assertEquals(1, user.get("user_type").getAsInt());
        assertEquals("100", end.getString("appId"));
        assertEquals("7", end.getString("channelId"));
        assertEquals("7", end.getString("gameChannelId"));

        String uid = user.get("user_id").getAsString();
        // Only after onLoginRsp does the SDK hold an account carrying the game server's uid and
        // token.
        loginRsp(uid, "game-token");
        Account account = AccountManager.newInstance().getAccount();
        assertEquals(uid, account.getUid());
        assertEquals("game-token", account.getTempToken());
        // The account in memory is checked right after the script call, but the database row is
        // polled for, since storing it can finish later.
        idleUntil(() -> uid.equals(lastStored("uid")));
        assertEquals("game-token", lastStored("temp_token"));
        assertEquals("Signed in as " + uid, tip());
    }

    @Test
    public void aStoredAccountLogsInAgainAndOneTheServerForgotIsCleared() throws Exception {
        // The first login creates the guest. Its user_id and user_identification are kept to
        // compare against the later logins.
        String first = new JSONObject(h.login()).getString("sessionId");
        String uid = h.sdkServer.user(first).get("user_id").getAsString();
        String guest = h.sdkServer.user(first).get("user_identification").getAsString();
        loginRsp(uid, "game-token");
        h.script("platformLogin", "");
        // Waits for a second entry, because entry 0 is still the first login's answer.
        idleUntil(() -> h.sent(PlatformEvent.LOGIN_END).size() == 2);
        String second = new JSONObject(h.sent(PlatformEvent.LOGIN_END).get(1)).getString("sessionId");
        assertNotEquals(first, second);
        assertEquals(uid, h.sdkServer.user(second).get("user_id").getAsString());
        // One randomUser request over both logins shows that the second login reused the stored
        // guest instead of creating another.
        assertEquals(1, h.sdkServer.received("/v1/esOauth/randomUser").size());

        // A new process against a server that no longer knows the stored guest (ret 1009).
        h.shutdown();
        // The new Harness resets statics and starts a fresh SdkServer. The stored guest survives
        // it, which the authorize request below shows, but the new server has no record of that
        // guest.
        h = new Harness();
        h.startGame();
        // setUp is not rerun, so the game is logged into without another platformLaunch.
        JSONObject end = new JSONObject(h.login());
        assertEquals("fail", end.getString("status"));
        assertEquals(guest, h.sdkServer.received("/v1/esOauth/authorize").get(0)
                .getAsJsonObject("user").get("user_identification").getAsString());
        // A failed login leaves no account in memory.
        assertNull(AccountManager.newInstance().getAccount());
        assertEquals("Sign-in failed", tip());
        h.script("platformLogin", "");
        idleUntil(() -> h.sent(PlatformEvent.LOGIN_END).size() == 2);
        // The retry is the second LOGIN_END on this engine, at index 1.
        assertEquals("ok", new JSONObject(h.sent(PlatformEvent.LOGIN_END).get(1)).getString("status"));
        // Counted on the new server: after the failure, the retry created exactly one fresh guest.
        assertEquals(1, h.sdkServer.received("/v1/esOauth/randomUser").size());
    }

    @Test
    public void logoutClearsTheUserAndTellsTheGameEvenWithoutAnAccount() throws Exception {
        h.login();
        h.script("platformLogout", "{}");
        // The second logout below runs with no account at all.
        assertNull(AccountManager.newInstance().getAccount());
        h.script("platformLogout", "{}");
        // Both logouts answer the game, so GAME_LOGOUT has two entries even though only the first
        // had a user to clear.
        assertEquals(2, h.sent(PlatformEvent.GAME_LOGOUT).size());
        assertEquals("ok", new JSONObject(h.sent(PlatformEvent.GAME_LOGOUT).get(1)).getString("status"));
    }

    @Test
    public void submittedRoleEventsReachTheStatistics() throws Exception {
        String session = new JSONObject(h.login()).getString("sessionId");
        // The role events are sent for a logged-in user.
        loginRsp(h.sdkServer.user(session).get("user_id").getAsString(), "game-token");
        // Types 1 to 3 carry roleLevel 10 + type, as strings inside the JSON. For example, type 1
        // sends level "11".
        for (int type = 1; type <= 3; type++) {
            h.script("submitUserData", "{\"eventType\":\"" + type + "\",\"serverID\":\"s1\","
                    + "\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"" + (10 + type) + "\"}");
        }
        // Index i corresponds to eventType i + 1, so type 1 is expected as create_role, and so on.
        String[] expected = {"create_role", "enter_game", "role_update"};
        for (int i = 0; i < 3; i++) {
            JsonObject log = statistics(expected[i]);
            // For i = 0 the create_role log must show role_level "11", the level sent with type 1.
            assertEquals(String.valueOf(11 + i), log.getAsJsonObject("role").get("role_level").getAsString());
            assertEquals("r1", log.getAsJsonObject("role").get("role_id").getAsString());
            assertEquals("tourist", log.getAsJsonObject("user").get("user_from").getAsString());
        }
    }

    @Test
    public void backAsksToQuitAndCancelKeepsTheGame() {
        // Back on the game's activity opens the SDK's quit dialog instead of finishing it.
        h.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Quit the game?",
                ((TextView) dialog.findViewById(com.velvonex.sdk.core.R.id.message_tv)).getText().toString());
        // Cancel must close the dialog and leave both the activity and the engine running.
        dialog.findViewById(com.velvonex.sdk.core.R.id.cancel_btn).performClick();
        Harness.idle();
        assertFalse(dialog.isShowing());
        assertFalse(h.main.isFinishing());
        assertEquals("running", h.engine().getState());
    }

    @Test
    public void userSwitchOpensAccountManagement() throws Exception {
        h.login();
        h.script("userSwitch", "{}");
        // The switch starts the account screen for a result, so it is looked up among the
        // activities started for a result.
        Intent screen = shadowOf(h.main).getNextStartedActivityForResult().intent;
        assertEquals(AccountManagerActivity.class.getName(), screen.getComponent().getClassName());
    }

    /**
     * Plays the game server's successful answer, with ret 1 and the user's id and token. Unlike
     * Harness.loginRsp, this helper lets the test choose the token.
     */
    private void loginRsp(String uid, String token) {
        h.script("onLoginRsp", "{\"ret\":1,\"content\":{\"user\":{\"user_id\":\"" + uid
                + "\",\"access_token\":\"" + token + "\"}}}");
    }

    /** The text of the SDK's latest prompt tip. */
    private static String tip() {
        // Reads the tip's text view from the latest dialog shown, whichever dialog that is.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.account_text)).getText().toString();
    }

    /**
     * Reads one column of the account row with the highest _id, meaning the newest insert, or
     * returns null when the table has no rows.
     */
    private String lastStored(String column) {
        try (Cursor c = DbHelper.getInstance(h.app).getDaoSession()
                .rawQuery("SELECT " + column + " FROM account ORDER BY _id DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The statistics request the server received for this event, waiting for it. */
    private JsonObject statistics(String event) {
        // Uses a one-element array because the lambda cannot assign a local variable. Each poll
        // rescans the whole list and keeps the last entry that matches.
        JsonObject[] found = new JsonObject[1];
        idleUntil(() -> {
            for (JsonObject log : h.sdkServer.received("/v1/log")) {
                if (event.equals(log.getAsJsonObject("analysis_data").get("event").getAsString())) {
                    found[0] = log;
                }
            }
            // Polling stops once a match is found. Otherwise idleUntil fails after its timeout.
            return found[0] != null;
        });
        return found[0];
    }
}
