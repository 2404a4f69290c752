package com.talvodor.jsy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dreamstar.sjfbandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    /**
     * The urls depend on the port the update server picked when it started, so they are built in
     * setUp after the Harness exists.
     */
    private Harness h;
    private String zipUrl;
    private String gameUrl;
    private String checkUrl;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        zipUrl = h.updateServer.url("/game/game.zip");
        gameUrl = h.updateServer.url("/game/index.html");
        checkUrl = h.updateServer.url("/check/index.html");
    }

    @After
    public void tearDown() throws Exception {
        h.shutdown();
    }

    /**
     * Reads 0 when no version has been stored yet.
     */
    private long storedVersion() {
        return h.app.getSharedPreferences("config", 0).getLong("localVersion", 0);
    }

    @Test
    public void newerVersionIsDownloadedUnzippedAndStoredThenTheGameStartsAndBackAsksToQuit() throws Exception {
        // 1000 random bytes from a fixed seed make index.html repeatable, and byte-exact
        // comparison then catches any damage from zipping or unzipping.
        byte[] page = new byte[1000];
        new Random(1).nextBytes(page);
        Map<String, byte[]> files = new HashMap<>();
        files.put("index.html", page);
        files.put("js/main.js", "main();".getBytes("UTF-8"));
        h.updateServer.setGameFiles(files);
        // Version 2 is above the shipped version 1 seen in the next test, so a download is
        // expected.
        h.updateServer.setVersion(zipUrl, false, gameUrl, checkUrl, 2);

        // launch and runHotUpdate are called separately, rather than through startGame, so the
        // test can reach the screen's views and press back while the download runs.
        h.launch();
        HotUpdate hot = h.runHotUpdate();
        ProgressBar bar = hot.findViewById(R.id.progesss);
        TextView text = hot.findViewById(R.id.mytextView);
        hot.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(h.app.getString(R.string.quit_tip_content), shadowOf(quit).getMessage().toString());
        // The negative button dismisses the quit question, and the download goes on.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        assertFalse(quit.isShowing());

        // The progress text has one decimal place, for example "Downloading 42.5%".
        Harness.idleUntil(() -> text.getText().toString().matches("Downloading \\d+\\.\\d%"));
        Harness.idleUntil(() -> h.engine().getGameUrl() != null);

        assertEquals(gameUrl, h.engine().getGameUrl());
        assertTrue(bar.getMax() > 0);
        // Once the game starts, the bar stands at its maximum.
        assertEquals(bar.getMax(), bar.getProgress());
        // The unpack directory is built from the game url's host and port plus its path under
        // /sdcard/shooter7/.
        File dir = new File("/sdcard/shooter7/http/127.0.0.1#0A" + URI.create(gameUrl).getPort() + "/game/");
        assertArrayEquals(page, Files.readAllBytes(new File(dir, "index.html").toPath()));
        assertTrue(new File(dir, "js/main.js").isFile());
        // The downloaded zip is removed after unpacking.
        assertFalse(new File(dir, "game.zip").exists());
        // The new version is stored only as part of this successful update.
        assertEquals(2, storedVersion());
    }

    @Test
    public void shippedVersionOnFirstStartStartsTheGameWithoutDownload() {
        // With version 1 on a first start, there is no download, but 1 is still stored.
        h.updateServer.setVersion(zipUrl, false, gameUrl, checkUrl, 1);
        assertEquals(gameUrl, h.startGame().getGameUrl());
        assertEquals(0, h.updateServer.requestCount("/game/game.zip"));
        assertEquals(1, storedVersion());
    }

    @Test
    public void reviewModeStartsTheCheckUrlWithoutDownload() {
        // With the review flag set, the check url is started and the zip is never fetched, even
        // though version 2 is newer.
        h.updateServer.setVersion(zipUrl, true, gameUrl, checkUrl, 2);
        assertEquals(checkUrl, h.startGame().getGameUrl());
        assertEquals(0, h.updateServer.requestCount("/game/game.zip"));
    }

    @Test
    public void threeFailedDownloadsShowTheNetworkTip() {
        // With the zip missing, each download attempt fails.
        h.updateServer.setZipMissing(true);
        h.updateServer.setVersion(zipUrl, false, gameUrl, checkUrl, 2);
        h.launch();
        HotUpdate hot = h.runHotUpdate();

        Harness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(h.app.getString(R.string.zipNetTip), shadowOf(tip).getMessage().toString());
        assertTrue(tip.isShowing());
        // Three zip requests: the tip appears only after the third failure. The screen finishes
        // and the engine never gets a game url.
        assertEquals(3, h.updateServer.requestCount("/game/game.zip"));
        assertTrue(hot.isFinishing());
        assertNull(h.engine().getGameUrl());
    }
}
