/*
 * Tests VelvonexSDK's Facebook social calls. Each call starts a Facebook screen from the game
 * activity, the test answers it through receiveResult as Android would, and the callback's codes
 * and results are gathered in answers. Some calls then report to the harness's SDK server, so
 * tests also read the requests it received. Idling after each answer runs the work that the result
 * posted before anything is checked.
 */
package com.velvonex.sdk.facebooksocial.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.Graph;
import com.google.gson.JsonObject;
import com.talvodor.jsy.Harness;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.utils.Cryptography;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** The Facebook social calls of VelvonexSDK on the Facebook stand-in and the SDK's server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSocialTest {
    /**
     * Created for each test in setUp. Its main activity is where every Facebook screen is started
     * from and where each result is delivered.
     */
    private Harness h;
    /** Every answer a callback got, as "code result". */
    private final List<String> answers = new ArrayList<>();
    /**
     * Shared by all calls in a test, so answers keeps them in arrival order, for example the
     * server report's 308 after the dialog's 303.
     */
    private final ApiCallBack<FacebookResult> callBack = new ApiCallBack<FacebookResult>() {
        @Override
        public void onFinished(int code, FacebookResult data) {
            answers.add(code + " " + data.getResult());
        }
    };

    @Before
    public void setUp() throws Exception {
        h = new Harness();
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    private VelvonexSDK sdk() {
        return (VelvonexSDK) VelvonexSDK.newInstance();
    }

    /** The Facebook screen the game activity started, checked to be the social module's request. */
    private Intent screen(String action) {
        ShadowActivity.IntentForResult started = shadowOf(h.main).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Any request code other than 1003 fails here, so a screen started by some other module is
        // not taken for a social one.
        assertEquals(1003, started.requestCode);
        return started.intent;
    }

    /** The screen's result, handed to the game activity as Android does. */
    private void answer(Intent screen, int resultCode, Intent data) {
        shadowOf(h.main).receiveResult(screen, resultCode, data);
        Harness.idle();
    }

    private static Intent error() {
        // Adding error_message turns a cancelled result into an error answer: 302 instead of 301
        // for a share, and 305 instead of 304 for an invite.
        return new Intent().putExtra("error_message", "failed");
    }

    private void loginAndEnter(String roleId) throws Exception {
        // The onLoginRsp reply carries the user_id the server holds for this session and the
        // session as token, so the SDK's user is one the server can find.
        String session = new JSONObject(h.login()).getString("sessionId");
        h.script("onLoginRsp", "{\"ret\":1,\"content\":{\"user\":{\"user_id\":\""
                + h.sdkServer.user(session).get("user_id").getAsString()
                + "\",\"access_token\":\"" + session + "\"}}}");
        // eventType "2" for server "s1" is the submit that the enteringAServer tests rely on to
        // send, or not send, the invite report.
        h.script("submitUserData", "{\"eventType\":\"2\",\"serverID\":\"s1\",\"roleID\":\"" + roleId
                + "\",\"roleName\":\"Hero\",\"roleLevel\":\"3\"}");
    }

    private static RoleInfo role() {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setServerId("s1");
        return role;
    }

    @Test
    public void inviteOpensTheGameRequestScreen() {
        h.startGame();
        sdk().facebookInvite("Join", "Play with me");
        // Uses plain getNextStartedActivity because facebookInvite starts its screen without
        // asking for a result and takes no callback.
        Intent screen = shadowOf(h.main).getNextStartedActivity();
        assertEquals("com.facebook.standin.GAME_REQUEST", screen.getAction());
        assertEquals("Join", screen.getStringExtra("title"));
        assertEquals("Play with me", screen.getStringExtra("message"));
    }

    @Test
    public void shareAnswers300WithThePost301OnCancel302OnError() {
        h.startGame();
        sdk().facebookShare("https://game-host.example/a.png", "Title", "Caption", "Desc", callBack);
        Intent link = screen("com.facebook.standin.SHARE");
        assertEquals("https://game-host.example/a.png", link.getStringExtra("image_url"));
        assertEquals("Caption", link.getStringExtra("quote"));
        answer(link, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));

        sdk().facebookShare("Quote", callBack);
        Intent quote = screen("com.facebook.standin.SHARE");
        assertEquals("Quote", quote.getStringExtra("quote"));
        answer(quote, Activity.RESULT_CANCELED, null);
        sdk().facebookShare("Quote", callBack);
        answer(screen("com.facebook.standin.SHARE"), Activity.RESULT_CANCELED, error());
        // A cancel with no data gives 301 and a cancel with error_message gives 302, both with an
        // empty JSON result.
        assertEquals(Arrays.asList("300 {\"post_id\":\"p1\"}", "301 {}", "302 {}"), answers);
    }

    @Test
    public void invitableFriendsAnswer306WithTheGraph307WithNone() throws Exception {
        h.startGame();
        // Graph.hold sets what the next request for that path returns; null makes the call answer
        // 307 with "{}".
        Graph.hold("/me/invitable_friends", new JSONObject("{\"data\":[{\"id\":\"f1\"}]}"));
        sdk().getInvitableFriends(callBack);
        Harness.idle();
        Graph.hold("/me/invitable_friends", null);
        sdk().getInvitableFriends(callBack);
        Harness.idle();
        assertEquals(Arrays.asList("306 {\"data\":[{\"id\":\"f1\"}]}", "307 {}"), answers);
    }

    @Test
    public void inviteFriendReportsTheRequestToTheServer() throws Exception {
        h.startGame();
        sdk().inviteFriend("Join", "Play", new ArrayList<>(Arrays.asList("f1", "f2")), callBack);
        Intent request = screen("com.facebook.standin.GAME_REQUEST");
        assertEquals(Arrays.asList("f1", "f2"), request.getStringArrayListExtra("to"));
        answer(request, Activity.RESULT_OK, new Intent().putExtra("request", "req1")
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("f1", "f2"))));
        // One OK result yields two answers: 303 with the screen's data, then 308 once the
        // FBActivityReport request is done.
        Harness.idleUntil(() -> answers.size() == 2);
        // substring(4) drops the "303 " prefix, three digits and a space, leaving only the JSON.
        JSONObject invite = new JSONObject(answers.get(0).substring(4));
        assertTrue(answers.get(0).startsWith("303 "));
        assertEquals("req1", invite.getString("request_id"));
        assertEquals("308 {}", answers.get(1));
        JsonObject record = h.sdkServer.received("/api/FBActivityReport").get(0)
                .getAsJsonArray("event_record").get(0).getAsJsonObject();
        assertEquals("invite_friend", record.get("event_name").getAsString());
        assertEquals("req1", record.get("request_id").getAsString());
    }

    @Test
    public void inviteFriendCancelGives304Then310AndErrorGives305Then309() {
        h.startGame();
        sdk().inviteFriend("Join", "Play", callBack);
        Intent request = screen("com.facebook.standin.GAME_REQUEST");
        assertTrue(!request.hasExtra("to"));
        answer(request, Activity.RESULT_CANCELED, null);
        sdk().inviteFriend("Join", "Play", callBack);
        answer(screen("com.facebook.standin.GAME_REQUEST"), Activity.RESULT_CANCELED, error());
        // Each result yields two answers, 304 then 310 for a cancel and 305 then 309 for an error,
        // and neither one sends a report.
        assertEquals(Arrays.asList("304 {}", "310 {}", "305 {}", "309 {}"), answers);
        assertTrue(h.sdkServer.received("/api/FBActivityReport").isEmpty());
    }

    @Test
    public void socialDialogListsTheActivitiesATapNotifiesTheServerAndRefusalsGive312Or314() throws Exception {
        // Added before startGame so that the list the dialog fetches already holds this activity.
        h.sdkServer.addActivity("daily_share", "Share daily");
        h.startGame();
        loginAndEnter("r1");
        sdk().showFacebookSocialDialog(role(), callBack);
        Harness.idleUntil(() -> answers.size() == 1);
        assertTrue(answers.get(0).startsWith("311 "));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.velvonex_facebook_social_list);
        assertEquals("Share daily", list.getAdapter().getItem(0));
        // Tapping row 0 sends notifyFBActivity with that row's activity type and the entered role,
        // and answers 313.
        list.performItemClick(null, 0, 0);
        Harness.idleUntil(() -> answers.size() == 2);
        assertEquals("313 {}", answers.get(1));
        JsonObject notify = h.sdkServer.received("/user/notifyFBActivity").get(0);
        assertEquals("daily_share", notify.get("activity_type").getAsString());
        assertEquals("r1", notify.get("role_id").getAsString());

        // After the server refuses the notify request, the same tap answers 314.
        h.sdkServer.refuse("/user/notifyFBActivity");
        list.performItemClick(null, 0, 0);
        Harness.idleUntil(() -> answers.size() == 3);
        assertEquals("314 {}", answers.get(2));

        h.sdkServer.refuse("/user/getFBActivityInfoList");
        dialog.dismiss();
        sdk().showFacebookSocialDialog(role(), callBack);
        Harness.idleUntil(() -> answers.size() == 4);
        assertEquals("312 {}", answers.get(3));
        // With the list request refused, the call answers 312 and opens no new dialog, so the
        // latest is still the dismissed one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void enteringAServerTellsTheServerWhoInvitedTheFacebookUser() throws Exception {
        // The launch link's from_open_id parameter names the inviter, and the current
        // AccessToken's user "fb-me" becomes to_open_id.
        h.launchIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://game-host.example/invite?from_open_id=fb-inviter"));
        h.startGame();
        AccessToken.setCurrentAccessToken(new AccessToken("token", "fb-me"));
        loginAndEnter("r9");
        Harness.idleUntil(() -> h.sdkServer.received("/user/inviteApi").size() == 1);
        JsonObject invite = h.sdkServer.received("/user/inviteApi").get(0);
        assertEquals("fb-inviter", invite.get("from_open_id").getAsString());
        assertEquals("fb-me", invite.get("to_open_id").getAsString());
        assertEquals("r9", invite.get("role_id").getAsString());
        // Signed over the fields sent, keys sorted, with the jh_sign key.
        StringBuilder signed = new StringBuilder();
        // If the body held only these three fields, the string would be
        // "from_open_id=fb-inviter&role_id=r9&to_open_id=fb-me&", trailing '&' included, before
        // the key is appended.
        for (String key : new TreeSet<>(invite.keySet())) {
            if (!Arrays.asList("sign", "extra_data", "l").contains(key)) {
                signed.append(key).append('=').append(invite.get(key).getAsString()).append('&');
            }
        }
        assertEquals(Cryptography.md5(signed + "velvonex_sign_key"), invite.get("sign").getAsString());
    }

    @Test
    public void enteringAServerWithoutAnInviterSendsNothing() throws Exception {
        h.startGame();
        AccessToken.setCurrentAccessToken(new AccessToken("token", "fb-me"));
        loginAndEnter("r9");
        // Three log requests mark a point by which the enter flow has run, so the missing
        // inviteApi request is checked only after that.
        Harness.idleUntil(() -> h.sdkServer.received("/v1/log").size() >= 3);
        assertTrue(h.sdkServer.received("/user/inviteApi").isEmpty());
    }
}
