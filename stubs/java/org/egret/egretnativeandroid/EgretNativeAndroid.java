/**
 * Stand-in for the Egret native runtime's EgretNativeAndroid (not the real library). It keeps its
 * config, the game URL, the engine state, the script interfaces by name and what was sent to the
 * script. There is no game script: a test or the start example plays its part through
 * {@link #current()}, {@link #callFromScript} and {@link #sentToScript}.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    /** The engine settings the launcher fills in before initialize. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    private static EgretNativeAndroid instance;

    public final Config config = new Config();
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Map<String, List<String>> sent = new HashMap<>();
    private String gameUrl;
    private String state = "created";

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
        instance = this;
    }

    /** The engine most recently constructed. */
    public static EgretNativeAndroid current() {
        return instance;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        state = "running";
        return true;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    /** "created", "running", "paused" or "exited". */
    public String getState() {
        return state;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        List<String> messages = sent.get(name);
        if (messages == null) {
            messages = new ArrayList<>();
            sent.put(name, messages);
        }
        messages.add(message);
    }

    /** Calls the interface registered under name, as the game script would. */
    public void callFromScript(String name, String message) {
        interfaces.get(name).callback(message);
    }

    /** The messages sent to the script function name, in order. */
    public List<String> sentToScript(String name) {
        List<String> messages = sent.get(name);
        return messages != null ? messages : new ArrayList<String>();
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "running";
    }

    public void exitGame() {
        state = "exited";
    }
}
