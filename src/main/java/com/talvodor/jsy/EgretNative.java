/*
 * Wraps an Egret native engine instance for MainActivity and bridges game-script messages to the
 * JHPlatform SDK. The constructor configures the engine, registers the named message handlers and
 * creates mJHSdk. startGame then initializes the engine with a URL, installs the engine's root
 * layout as the activity content and lays the splash view over it until the script sends
 * "loadingEnd". Most handlers log the message and hand it unchanged to mJHSdk. Lifecycle methods
 * reach the engine for pause, resume and destroy, and reach mJHSdk only when it was created.
 */
package com.talvodor.jsy;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.game.platform.JHPlatform;
import com.talvodor.jsy.updateManager.ResourceUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNative
{
    /**
     * Assigned before the GL check, so pause, resume and onDestroy can always call the engine,
     * even on devices where the constructor returned early.
     */
    private EgretNativeAndroid nativeAndroid;
    private MainActivity mActivity;
    private int delayTime;
    /**
     * Handlers read this field when a message arrives, not when they are registered, so handlers
     * set up before it is assigned still reach the SDK.
     */
    JHPlatform mJHSdk;

    public EgretNative(MainActivity activity) {    	
        mActivity = activity;
        nativeAndroid = new EgretNativeAndroid(mActivity);

        // Everything after this, including mJHSdk and the script interfaces, is set only when the
        // device passes this check; without mJHSdk the lifecycle calls below reach the engine alone.
        if (!nativeAndroid.checkGlEsVersion()) {
          
            Toast.makeText(mActivity, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // These engine options are set here, before any startGame call reaches initialize.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        // One preload folder per channel: a channelId of "7" gives "/sdcard/shooter7/". startGame
        // builds the same path again before initialize.
        String preloadPath = "/sdcard/shooter" + ResourceUtils.getString(mActivity, "channelId") + "/";
        nativeAndroid.config.preloadPath = preloadPath;

        delayTime = 2000;
        // Registering handlers before mJHSdk exists is allowed because no callback dereferences it
        // until the script sends a message.
        setExternalInterfaces();

        mJHSdk = new JHPlatform(nativeAndroid,activity);
    }
    
    public void setDelayTime(int time)
    {
    	delayTime = time;
    }
    
    /**
     * GameLaunch passes this value to HotUpdate as the "preloadPath" extra, so it must match the
     * path startGame uses.
     */
    public String getPreloadPath()
    {
    	return nativeAndroid.config.preloadPath; 
    }
    
    /**
     * Returns false and shows a toast when initialize fails, leaving the activity content as it
     * was. On success the engine root replaces the content and the splash is added on top.
     */
    public boolean startGame(String url)
    {
    	String preloadPath = "/sdcard/shooter" + ResourceUtils.getString(mActivity, "channelId") + "/";
    	nativeAndroid.config.preloadPath = preloadPath;
    	
    	// Looked up while the activity still shows its previous layout, because findViewById only
    	// searches the current content, which setContentView below replaces.
    	splashLayout = mActivity.findViewById(ResourceUtils.getId(MainActivity.ins, "activity_splash"));
    	if (!nativeAndroid.initialize(url)) {
            Toast.makeText(mActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return false;
        }
    	
    	this.setContentView();
    	addLoadBg();
        return true;
    }
    /**
     * Set by startGame, added to the engine root by addLoadBg and removed again by the loadingEnd
     * handler.
     */
    RelativeLayout splashLayout;
    private void addLoadBg()
    {
    	nativeAndroid.getRootFrameLayout().addView(splashLayout);
    }

    /**
     * Makes the engine's root frame the activity's whole content, with a red background behind
     * whatever the engine draws.
     */
    public void setContentView()
    {
        mActivity.setContentView(nativeAndroid.getRootFrameLayout());
        nativeAndroid.getRootFrameLayout().setBackgroundColor(Color.RED);

    }

    /**
     * Each name is a message the game script can send, and each handler receives that message's
     * string payload.
     */
    private void setExternalInterfaces() {
    	
        // Closes the loading overlay. Its payload is only logged.
        nativeAndroid.setExternalInterface("loadingEnd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("leiniao", "Native get message: " + message);
                nativeAndroid.getRootFrameLayout().removeView(splashLayout);
            }
        });
    	
        // This handler and the ones below it, except enterGame, pass the raw payload to the
        // same-named mJHSdk method unchanged.
        nativeAndroid.setExternalInterface("platformLaunch", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("leiniao", "Native get message: " + message);
                mJHSdk.platformLaunch(message);

            }
        });
        
        nativeAndroid.setExternalInterface("platformLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("leiniao", "Native get message: " + message);
                mJHSdk.platformLogin(message);

            }
        });
        
        nativeAndroid.setExternalInterface("userSwitch", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("leiniao", "Native get message: " + message);
                mJHSdk.userSwitch(message);

            }
        });
        
        nativeAndroid.setExternalInterface("platformLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("leiniao", "Native get message: " + message);
                mJHSdk.platformLogout(message);
            }
        });
        
        
        nativeAndroid.setExternalInterface("charge", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("leiniao", "Native get message: " + message);
                mJHSdk.charge(message);

            }
        });
        
        
        // Only logged; nothing else reacts to entering the game.
        nativeAndroid.setExternalInterface("enterGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("leiniao", "Native get message: " + message);
            }
        });
        
        
        nativeAndroid.setExternalInterface("submitUserData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("leiniao", "Native get message: " + message);
                mJHSdk.submitUserData(message);
            }
        });
        
        nativeAndroid.setExternalInterface("onLoginRsp", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("leiniao", "Native get message: " + message);
                mJHSdk.onLoginRsp(message); 
            }
        });
        
      
        
        
        nativeAndroid.setExternalInterface("userCenter", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("leiniao", "Native get message: " + message);
                mJHSdk.userCenter(message);
            }
        });
        
        

    }
    
    /**
     * The engine is always paused; the SDK is paused only if the constructor got far enough to
     * create it.
     */
    protected void onPause() {
    	nativeAndroid.pause();
        if (mJHSdk != null) mJHSdk.onPause();
    }

    protected void onResume() {
    	nativeAndroid.resume();
        if (mJHSdk != null) mJHSdk.onResume();
    }
    
    /**
     * Notifies only the SDK. The engine itself is stopped in onDestroy.
     */
    public void exitGame() {
        if (mJHSdk != null) mJHSdk.exit();
    }

    /**
     * Always returns true, whether or not the SDK exists.
     */
    public boolean onDestroy() {   	
    	nativeAndroid.exitGame();
    	if (mJHSdk != null) mJHSdk.onDestroy();
        return true;
    }
    
    /**
     * From here on, callbacks go only to the SDK; the engine is not told about them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mJHSdk != null) mJHSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onRestart() {
        if (mJHSdk != null) mJHSdk.onRestart();
    }

    public void onStop() {
        if (mJHSdk != null) mJHSdk.onStop();
    }

    public void onStart() {
        if (mJHSdk != null) mJHSdk.onStart();
    }

 
    public void onNewIntent(Intent intent) {
        if (mJHSdk != null) mJHSdk.onNewIntent(intent);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (mJHSdk != null) mJHSdk.onWindowFocusChanged(hasFocus);
    }
    public void onSaveInstanceState(Bundle outState) {
        if (mJHSdk != null) mJHSdk.onSaveInstanceState(outState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mJHSdk != null) mJHSdk.onConfigurationChanged(newConfig);
    }
}
