package com.talvodor.jsy.updateManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The game's remote settings. They keep their shipped values until fetch reads them from the
 * game's update server (the "game_update_url" setting).
 */
public class UpdateManager {
    public static String ZIP_URL = "";
    public static boolean IS_CHECK = false;
    public static String GAME_URL = "https://game-host.example/game/index.html";
    public static String CHECK_URL = "https://game-host.example/check/index.html";
    public static int REMOTE_GAME_VERSION = 0;

    /**
     * Reads the settings JSON on a background thread and sets the fields it holds, then runs done
     * on the main looper, also when the server could not be reached.
     */
    public static void fetch(final Context context, final Runnable done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = String.valueOf(context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("game_update_url"));
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream is = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = is.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        conn.disconnect();
                    }
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    ZIP_URL = json.optString("zipUrl", ZIP_URL);
                    IS_CHECK = json.optBoolean("isCheck", IS_CHECK);
                    GAME_URL = json.optString("gameUrl", GAME_URL);
                    CHECK_URL = json.optString("checkUrl", CHECK_URL);
                    REMOTE_GAME_VERSION = json.optInt("gameVersion", REMOTE_GAME_VERSION);
                } catch (Exception e) {
                    Log.w("UpdateManager", "remote game settings not loaded: " + e);
                }
                new Handler(Looper.getMainLooper()).post(done);
            }
        }).start();
    }
}
