/*
 * Starts the game in a fixed order. onCreate shows the activity_main layout, starts the Velvonex
 * SDK and gives it the saved state. It then waits for UpdateManager.fetch to call back on the main
 * looper before startGame builds GameLaunch. Until then gameLaunch is null, so each lifecycle,
 * focus, key and result override checks it and passes the call on only once the game exists.
 * Permission results are the one exception and go straight to the SDK.
 */
package com.talvodor.jsy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.talvodor.jsy.updateManager.ResourceUtils;
import com.talvodor.jsy.updateManager.UpdateManager;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.InitResult;

/**
 * The app's start: shows the splash, starts the SDK, gets the remote game settings, then builds
 * GameLaunch with the engine the "use_webview" setting picks. Lifecycle, key and result calls go
 * to GameLaunch once it exists.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    /**
     * Set at the start of onCreate to the newest instance; this class never clears it.
     */
    public static MainActivity ins;

    /**
     * Null until the fetch callback runs, and calls that arrive earlier, such as the first onStart
     * and onResume, are not replayed to it.
     */
    private GameLaunch gameLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ins = this;
        // The layout is found by name at run time, so renaming the layout file without changing
        // this string breaks the lookup.
        setContentView(ResourceUtils.getLayoutId(this, "activity_main"));

        // The init result is only logged; the game start does not depend on this callback, only on
        // the fetch callback below.
        VelvonexSDK.newInstance().init(this, new ApiCallBack<InitResult>() {
            @Override
            public void onFinished(int code, InitResult data) {
                Log.d(TAG, "sdk init code = " + code);
            }
        });
        VelvonexSDK.newInstance().onCreate(savedInstanceState);

        // fetch posts this to the main looper whether or not the settings arrived, so the game
        // starts either way, with the shipped settings on failure.
        UpdateManager.fetch(this, new Runnable() {
            @Override
            public void run() {
                startGame();
            }
        });
    }

    private void startGame() {
        // Read once so that the same flag picks the engine and decides whether the JavaScript
        // bridge is added.
        boolean useWebView = useWebView();
        gameLaunch = new GameLaunch(this);
        gameLaunch.switchEngine(useWebView);
        if (useWebView) {
            // Lets the page call test.testXXX().
            gameLaunch.webView.addJavascriptInterface(gameLaunch, "test");
        }
    }

    /**
     * The value is turned into text and parsed, so only text equal to "true" in any case gives
     * true; a missing key becomes the text "null" and gives false.
     */
    private boolean useWebView() {
        try {
            Bundle metaData = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            return Boolean.parseBoolean(String.valueOf(metaData.get("use_webview")));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gameLaunch != null) {
            gameLaunch.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameLaunch != null) {
            gameLaunch.onResume();
        }
    }

    /**
     * GameLaunch has already asked the SDK's exit dialog about back, so back is consumed here and
     * the dialog decides whether the game ends.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before startGame nothing is consumed here, so back then gets the default Activity
        // handling; other keys reach that default only when GameLaunch returns false.
        if (gameLaunch != null
                && (gameLaunch.onKeyDown(keyCode, event) || keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameLaunch != null) {
            gameLaunch.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (gameLaunch != null) {
            gameLaunch.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (gameLaunch != null) {
            gameLaunch.onRestart();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (gameLaunch != null) {
            gameLaunch.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (gameLaunch != null) {
            gameLaunch.onStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (gameLaunch != null) {
            gameLaunch.onStart();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (gameLaunch != null) {
            gameLaunch.onNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // If the activity is saved before the game has started, outState gets nothing from the
        // game.
        super.onSaveInstanceState(outState);
        if (gameLaunch != null) {
            gameLaunch.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gameLaunch != null) {
            gameLaunch.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike the other overrides, this goes to the SDK, not GameLaunch, and does not wait for
        // the game to start.
        VelvonexSDK.newInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
