/*
 * Starts the game from MainActivity through Harness on the native engine path. It checks which url
 * the engine is given, that a failed version check falls back to the shipped setting, and how the
 * splash and the activity lifecycle map onto the engine. The Harness constructor's version answer
 * has no zip and version 0, so startGame needs no download.
 */
package com.talvodor.jsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.dreamstar.sjfbandroid.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    @Test
    public void startRunsTheGameOnTheEngine() {
        EgretNativeAndroid engine = h.startGame();
        assertEquals(h.updateServer.url("/game/index.html"), engine.getGameUrl());
        assertEquals("running", engine.getState());
        assertTrue(engine.getRootFrameLayout().getChildCount() > 0);
    }

    @Test
    public void unreachableUpdateServerLeavesTheShippedSettingsAndTheGameStarts() throws Exception {
        int closedPort;
        // Port 0 picks a free local port. The socket closes at the end of the try block, so
        // requests to that port are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        h.setting("game_update_url", "http://127.0.0.1:" + closedPort + "/game/version.json");
        // When the version check fails, the url from the app's shipped settings is the one
        // started.
        assertEquals("https://game-host.example/game/index.html", h.startGame().getGameUrl());
    }

    @Test
    public void nativeGameKeepsTheSplashOnTopUntilLoadingEndAndFollowsTheActivity() {
        EgretNativeAndroid engine = h.startGame();
        FrameLayout root = engine.getRootFrameLayout();
        assertEquals("/sdcard/shooter7/", engine.config.preloadPath);
        // The engine's root layout is the activity's content view.
        assertSame(root, shadowOf(h.main).getContentView());
        // The splash is the root's last child, so it draws above the game.
        View splash = root.getChildAt(root.getChildCount() - 1);
        assertEquals(R.id.activity_splash, splash.getId());

        // loadingEnd from the script removes the splash from the layout.
        h.script("loadingEnd", "");
        assertNull(splash.getParent());

        // pause, resume and destroy of the activity appear as the engine states paused, running
        // and exited.
        h.mainController.pause();
        assertEquals("paused", engine.getState());
        h.mainController.resume();
        assertEquals("running", engine.getState());
        h.mainController.pause().stop().destroy();
        assertEquals("exited", engine.getState());
    }
}
