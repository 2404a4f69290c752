/*
 * Runs MainActivity on the WebView path, turned on by the use_webview setting, where the game page
 * loads in X5WebView instead of on the engine. The tests check that the game url is loaded, that a
 * second start loads it exactly once, the script bridge registered as "test", that pause, resume
 * and destroy are passed on to the view, and what the back key does.
 */
package com.talvodor.jsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dreamstar.sjfbandroid.R;
import com.talvodor.jsy.utils.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewGameTest {
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        // Set before any test launches, so that MainActivity takes the WebView path.
        h.setting("use_webview", true);
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    /** MainActivity on the WebView path, until the game page is loaded. */
    private X5WebView start() {
        h.launch();
        X5WebView web = h.main.findViewById(R.id.x5webview);
        // The game url counts as loaded once it is the last url the view loaded.
        Harness.idleUntil(() -> h.updateServer.url("/game/index.html").equals(shadowOf(web).getLastLoadedUrl()));
        return web;
    }

    @Test
    public void webViewLoadsTheGameUrlRunsThePageBridgeAndFollowsTheActivity() {
        X5WebView web = start();
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The X5 core's start again: the page for the game url is loaded once, nothing before it.
        List<String> loads = new ArrayList<>();
        // The page-load callbacks are played on the app's client before the recording client
        // replaces it. As a result, only loads caused by the call below are recorded.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loads.add(url);
            }
        });
        // Starting the game again must load the game url once, with no other page first.
        GameLaunch.inst.startGameActivity();
        Harness.idle();
        assertEquals(Arrays.asList(h.updateServer.url("/game/index.html")), loads);

        ((GameLaunch) shadowOf(web).getJavascriptInterface("test")).testXXX();
        Harness.idle();
        assertEquals("test:callJS()", shadowOf(web).getLastEvaluatedJavascript());

        // Each lifecycle step of the activity must reach the view.
        h.mainController.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        h.mainController.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        h.mainController.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void backGoesThroughPageHistoryThenToTheSdkExit() {
        X5WebView web = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        Dialog before = ShadowDialog.getLatestDialog();

        // While the page has history, back is consumed as goBack, and no dialog appears.
        shadowOf(web).setCanGoBack(true);
        assertTrue(h.main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(before, ShadowDialog.getLatestDialog());

        // With no history left, goBack is not called again, and back opens the SDK's exit dialog
        // with the game's quit text instead.
        shadowOf(web).setCanGoBack(false);
        assertTrue(h.main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        TextView message = exit.findViewById(com.velvonex.sdk.core.R.id.message_tv);
        assertEquals(h.app.getString(R.string.quit_tip_content), message.getText().toString());
    }
}
