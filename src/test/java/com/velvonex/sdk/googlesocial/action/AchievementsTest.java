/*
 * Tests the Google achievement calls. Each call needs a signed-in account that holds the games
 * scope, so the SDK first starts a sign-in or permission screen and holds the call. It replays the
 * call only when that screen answers OK with the scope. The tests answer those screens through
 * receiveResult and read unlocks and steps back from AchievementsClient.
 */
package com.velvonex.sdk.googlesocial.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.talvodor.jsy.Harness;
import com.velvonex.sdk.VelvonexSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Google achievements as the game calls them after init, on the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
    private static final String GAMES = Games.SCOPE_GAMES_LITE.getScopeUri();
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        h.startGame();
        // Clears whatever startGame started, so each test sees only the screens that the
        // achievement calls open.
        shadowOf(h.main).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    private static Intent account(String... scopes) {
        // Builds a sign-in result for account p1. The scopes passed decide what is granted;
        // account() with no arguments grants none.
        return new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "p1")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "p1@mail.example")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "P1").putExtra(GoogleSignInApi.EXTRA_SCOPES, scopes);
    }

    /** The screen the game activity started last; returns its request. */
    private ShadowActivity.IntentForResult started(String action) {
        ShadowActivity.IntentForResult started = shadowOf(h.main).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        return started;
    }

    /** The screen answers; Android hands its result back to whoever asked. */
    private void answer(String action, int resultCode, Intent data) {
        // started asserts the action, so answering a screen that was never opened, or a different
        // one, fails the test.
        shadowOf(h.main).receiveResult(started(action).intent, resultCode, data);
        Harness.idle();
    }

    @Test
    public void unlockSignsInFirstThenTakesEffectAtOnce() {
        VelvonexSDK.newInstance().unlockAchievement("a1");
        assertFalse(AchievementsClient.isUnlocked("a1"));
        answer(GoogleSignInApi.ACTION_SIGN_IN, Activity.RESULT_OK, account(GAMES));
        assertTrue(AchievementsClient.isUnlocked("a1"));
        VelvonexSDK.newInstance().unlockAchievement("a2");
        assertTrue(AchievementsClient.isUnlocked("a2"));
        // After one sign-in with the scope, later calls take effect at once and open no screen.
        assertNull(shadowOf(h.main).getNextStartedActivityForResult());
    }

    @Test
    public void incrementAsksForTheGamesScopeThenReplaysOnlyIfGranted() {
        VelvonexSDK.newInstance().increment("s1", 2);
        answer(GoogleSignInApi.ACTION_SIGN_IN, Activity.RESULT_OK, account());
        // Signed in without the scope, the SDK asks for it. Refusing drops the held increment,
        // which leaves 0 steps.
        answer(GoogleSignInApi.ACTION_REQUEST_PERMISSIONS, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(h.main).getNextStartedActivityForResult());
        assertEquals(0, AchievementsClient.getSteps("s1"));
        VelvonexSDK.newInstance().increment("s1", 2);
        // The second increment goes straight to the permission request with no new sign-in. peek
        // leaves that request for answer() to take, and its own extras come back with RESULT_OK.
        Intent ask = shadowOf(h.main).peekNextStartedActivityForResult().intent;
        answer(GoogleSignInApi.ACTION_REQUEST_PERMISSIONS, Activity.RESULT_OK, new Intent().putExtras(ask));
        assertEquals(2, AchievementsClient.getSteps("s1"));
        VelvonexSDK.newInstance().increment("s1", 3);
        // Steps add up: 2 from the replayed call plus 3 from the direct one give 5.
        assertEquals(5, AchievementsClient.getSteps("s1"));
    }

    @Test
    public void showAchievementsStartsTheAchievementsScreen() {
        VelvonexSDK.newInstance().showAchievements();
        answer(GoogleSignInApi.ACTION_SIGN_IN, Activity.RESULT_OK, account(GAMES));
        assertEquals(0, started(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS).requestCode);
    }

    @Test
    public void failedSignInDropsTheCall() {
        VelvonexSDK.newInstance().unlockAchievement("a1");
        answer(GoogleSignInApi.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(h.main).getNextStartedActivityForResult());
        VelvonexSDK.newInstance().increment("s1", 1);
        answer(GoogleSignInApi.ACTION_SIGN_IN, Activity.RESULT_OK, account(GAMES));
        // The cancelled sign-in dropped "a1" for good, because the later successful sign-in
        // replays only the increment.
        assertEquals(1, AchievementsClient.getSteps("s1"));
        assertFalse(AchievementsClient.isUnlocked("a1"));
    }
}
