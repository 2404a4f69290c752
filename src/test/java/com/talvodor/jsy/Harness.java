package com.talvodor.jsy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.talvodor.jsy.stub.UpdateServer;
import com.velvonex.sdk.stub.SdkServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Test support: a fresh process state (the app's and the stand-ins' statics), the SDK's server and
 * the game's update server on 127.0.0.1 with the settings pointed at them, and the game started
 * from MainActivity as a user starts it; the test plays the game script through the engine.
 */
public class Harness {
    /** The classes whose statics are process state. */
    private static final String[] PACKAGES = {"com/talvodor/", "com/velvonex/", "com/game/",
            "org/egret/", "com/tencent/", "com/google/android/gms/", "com/android/billingclient/",
            "com/facebook/", "com/appsflyer/", "com/gameanalytics/"};

    public final SdkServer sdkServer = new SdkServer();
    public final UpdateServer updateServer = new UpdateServer();
    public final Application app = RuntimeEnvironment.getApplication();
    public MainActivity main;
    /** The Intent MainActivity is started with (null: the launcher's). */
    public Intent launchIntent;
    public ActivityController<MainActivity> mainController;

    public Harness() throws Exception {
        resetStatics();
        deleteTree(new File("/sdcard/shooter7"));
        sdkServer.start();
        updateServer.start();
        updateServer.setVersion("", false, updateServer.url("/game/index.html"),
                updateServer.url("/check/index.html"), 0);
        setting("velvonex_api_url", sdkServer.apiUrl());
        for (String key : new String[]{"velvonex_sdk_url", "velvonex_sdk_test_url",
                "velvonex_data_url", "velvonex_data_test_url"}) {
            setting(key, sdkServer.rootUrl());
        }
        setting("game_update_url", updateServer.url("/game/version.json"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    public void setting(String key, Object value) {
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value instanceof Boolean) {
            metaData.putBoolean(key, (Boolean) value);
        } else {
            metaData.putString(key, String.valueOf(value));
        }
    }

    public void shutdown() throws Exception {
        sdkServer.shutdown();
        updateServer.shutdown();
    }

    /** Starts MainActivity and waits for the update step (HotUpdate on the native path). */
    public MainActivity launch() {
        mainController = Robolectric.buildActivity(MainActivity.class, launchIntent).setup();
        main = mainController.get();
        idleUntil(() -> GameLaunch.inst != null);
        return main;
    }

    /** Runs the HotUpdate screen MainActivity started, as Android would. */
    public HotUpdate runHotUpdate() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(HotUpdate.class, intent).setup().get();
    }

    /** The whole start: MainActivity, hot update, the game running on the engine. */
    public EgretNativeAndroid startGame() {
        launch();
        runHotUpdate();
        idleUntil(() -> engine() != null && engine().getGameUrl() != null);
        return engine();
    }

    public EgretNativeAndroid engine() {
        return EgretNativeAndroid.current();
    }

    /** The game script calls an interface on the engine. */
    public void script(String name, String message) {
        engine().callFromScript(name, message);
        idle();
    }

    /** What the native side sent to the script under that name, oldest first. */
    public List<String> sent(String name) {
        return engine().sentToScript(name);
    }

    /** Grants, logs in a new guest and hands the game server's answer back. */
    public String login() throws Exception {
        script("platformLogin", "");
        idleUntil(() -> !sent(com.game.platform.PlatformEvent.LOGIN_END).isEmpty());
        return sent(com.game.platform.PlatformEvent.LOGIN_END).get(0);
    }

    /**
     * login(), then the game's server checks the session with the SDK's server and the game hands
     * its answer back through onLoginRsp: a logged-in user, whose uid is returned.
     */
    public String loginRsp() throws Exception {
        String session = new org.json.JSONObject(login()).getString("sessionId");
        String uid = sdkServer.user(session).get("user_id").getAsString();
        script("onLoginRsp", "{\"ret\":1,\"content\":{\"user\":{\"user_id\":\""
                + uid + "\",\"access_token\":\"" + session + "\"}}}");
        return uid;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work also runs on other threads). */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The activity most recently started by the given one, built as Android would build it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Every static of the app and the stand-ins as the freshly loaded classes had it. */
    private static Map<Field, Object> pristine;

    private static void resetStatics() throws Exception {
        if (pristine == null) {
            pristine = new HashMap<>();
            Path classes = Paths.get("target/classes");
            ClassLoader loader = Harness.class.getClassLoader();
            try (Stream<Path> files = Files.walk(classes)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = classes.relativize(file).toString();
                    if (name.endsWith(".class") && isAppClass(name)) {
                        Class<?> type = Class.forName(name.replace('/', '.').replace(".class", ""), true, loader);
                        for (Field field : type.getDeclaredFields()) {
                            if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                                field.setAccessible(true);
                                pristine.put(field, field.get(null));
                            }
                        }
                    }
                }
            }
            return;
        }
        for (Map.Entry<Field, Object> entry : pristine.entrySet()) {
            Field field = entry.getKey();
            Object value = entry.getValue();
            try {
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                }
            } catch (UnsupportedOperationException constant) {
                // a fixed table, not state
            }
            if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, value);
            }
        }
    }

    private static boolean isAppClass(String name) {
        for (String p : PACKAGES) {
            if (name.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
