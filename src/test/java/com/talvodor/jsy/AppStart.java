package com.talvodor.jsy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.game.platform.PlatformEvent;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * The start example (README): MainActivity as a user starts it, with the stand-ins and the
 * stand-in servers up, until the game runs on the engine; the app's log goes to the console, the
 * screen to target/start-screen.png, and the game script's first calls are played.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Harness h = new Harness();
        h.setting("VELVONEX_DEBUG", true);
        try {
            EgretNativeAndroid engine = h.startGame();
            System.out.println("game started: " + engine.getGameUrl() + " (" + engine.getState() + ")");
            View screen = h.main.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/start-screen.png");
            h.script("platformLaunch", "{}");
            System.out.println("platformLaunchEnd: " + h.sent(PlatformEvent.LAUNCH_END));
            System.out.println("platformLoginEnd: " + h.login());
        } finally {
            h.shutdown();
        }
    }
}
