/*
 * Builds the native helper at construction time and later picks the engine through switchEngine.
 * With true, it swaps in the game_main layout, readies the X5 core and loads gameUrl once the core
 * is ready. With false, it starts the HotUpdate activity, passing the preload path and
 * UpdateManager settings as extras. The helper and the most recent GameLaunch are kept in static
 * fields, and the X5 core callback uses the latter to start the load. Lifecycle calls are routed
 * by bIsWebView, and several of them reach only the native side.
 */
package com.talvodor.jsy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.talvodor.jsy.updateManager.ResourceUtils;
import com.talvodor.jsy.updateManager.UpdateManager;
import com.talvodor.jsy.utils.X5WebView;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.ValueCallback;

import java.util.Timer;

/**
 * Runs the game in the X5 WebView or in the Egret native engine and sends Activity lifecycle calls
 * to the path in use. bIsWebView defaults to false, so until switchEngine runs, calls go to the
 * native side.
 */
public class GameLaunch {

    /**
     * Written only by switchEngine; every routing decision below reads it.
     */
    boolean bIsWebView;

    X5WebView webView;
    private MainActivity mActivity;
    /**
     * Static, so constructing a second GameLaunch replaces the helper for every instance.
     */
    static EgretNative nativeAndroid;
    Timer timer;
    /**
     * The latest instance constructed, used by the X5 core callback to start the game.
     */
    static GameLaunch inst;
    /**
     * The EgretNative is created here even if the WebView path is chosen later, so its GL check,
     * handler registration and SDK creation always run.
     */
    public GameLaunch(MainActivity activity) {
        mActivity = activity;
        nativeAndroid = new EgretNative(mActivity);
        readConfig();
        
        inst = this;
        
    }

    public void switchEngine(boolean bWebView) {
        bIsWebView = bWebView;
        if (bIsWebView) {
            // The layout must be set first, or findViewById cannot find the x5webview view.
            mActivity.setContentView(ResourceUtils.getLayoutId(MainActivity.ins, "game_main"));
            webView = mActivity.findViewById(ResourceUtils.getId(MainActivity.ins, "x5webview"));
            webView.setBackgroundColor(Color.TRANSPARENT);
            X5WebView.setWebContentsDebuggingEnabled(false);

            preinitX5WebCore();
        }
        else
        {
        	// The extra names here are the keys HotUpdate reads the values from.
        	Intent updateIntent = new Intent(mActivity, HotUpdate.class);
        	updateIntent.putExtra("preloadPath", nativeAndroid.getPreloadPath());
        	updateIntent.putExtra("zipUrl", UpdateManager.ZIP_URL);
        	updateIntent.putExtra("isCheck", UpdateManager.IS_CHECK);
        	updateIntent.putExtra("gameUrl", UpdateManager.GAME_URL);
        	updateIntent.putExtra("checkUrl", UpdateManager.CHECK_URL);
        	updateIntent.putExtra("gameVersion", UpdateManager.REMOTE_GAME_VERSION);
        	mActivity.startActivity(updateIntent);
        }
    }

    /**
     * In WebView mode a null url falls back to gameUrl. In native mode the url is passed as given,
     * null included, and the boolean returned by EgretNative.startGame is ignored.
     */
    public void startGame(String url) {
        if (bIsWebView) {     
            if (url == null) {
                url = gameUrl;
            }  
            
            webView.loadUrl(url);

        } else {
              nativeAndroid.startGame(url); 
        }
    }

    /**
     * The game load waits for onCoreInitFinished; onViewInitFinished only logs its result, and the
     * TbsListener methods only log download and install progress.
     */
    private void preinitX5() {
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean result) {
                Log.e("leiniao", " onViewInitFinished is " + result);
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("leiniao", " onViewInitFinished");
                // Goes through inst rather than this, so the load reaches the most recently
                // constructed GameLaunch.
                inst.startGameActivity();
            }
        };
        QbSdk.setTbsListener(new TbsListener() {

            @Override
            public void onDownloadFinish(int i) {
                Log.d("leiniao", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {
                Log.d("leiniao", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("leiniao", "onDownloadProgress:" + i);
            }
        });
        QbSdk.initX5Environment(mActivity.getApplicationContext(), preInitCallback);
    }

    /**
     * If the core is already initialized the game starts at once. If preinitX5 throws, the error
     * is logged and the game starts immediately instead of waiting for the core callback.
     */
    private void preinitX5WebCore () {
    	
        if (!QbSdk.isTbsCoreInited()) {
            // preinit只需要调用一次，如果已经完成了初始化，那么就直接构造view
            try {
                preinitX5();
            }catch (Exception exp) {
                Log.d("leiniao", "preinitX5 failed");
                exp.printStackTrace();
                startGameActivity();
            }
        } else {
            startGameActivity();
        }
    }
    
    /**
     * Passing null makes startGame use gameUrl in WebView mode.
     */
    public void startGameActivity() {
        startGame(null);   
    }

    /**
     * Methods exposed to JavaScript are called on a background thread, so the work is posted to
     * the UI thread before the WebView is touched.
     */
    @JavascriptInterface
    public void testXXX() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showTest();
                } catch (Exception exp) {
                    exp.printStackTrace(System.out);
                }
            }
        });
    }
    
    /**
     * Does nothing once webView is null, which is the case in native mode or after onDestroy.
     * Otherwise the script's result is printed to System.out.
     */
    public void showTest () {
    	   ValueCallback<String> valueCallback = new ValueCallback<String>() {
               @Override
               public void onReceiveValue(String value) {
                   System.out.print("fanhuicenahu:" + value);
               }
           };
           if (webView != null) {
		
               webView.evaluateJavascript("test:callJS()", valueCallback);

		
           }
    }
    
    private String gameUrl;
    /**
     * Copied once at construction, so later changes to UpdateManager.GAME_URL do not affect
     * startGame.
     */
    private void readConfig() {
        gameUrl = UpdateManager.GAME_URL;

        Log.i("leiniao", "gameUrl : " + gameUrl);
    }

    public void onPause() {
        if (bIsWebView) {
            webView.onPause();
        } else {
            nativeAndroid.onPause();
        }
    }

    public void onResume() {
        if (bIsWebView) {
            webView.onResume();
        } else {
        	nativeAndroid.onResume();
        }
    }

    /**
     * In WebView mode, Back with history goes back one page and consumes the key. In every other
     * case Back calls nativeAndroid.exitGame, which only notifies the SDK. The method then returns
     * false, so the activity still handles the key itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (bIsWebView) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	nativeAndroid.exitGame();
        }
        return false;
    }

    /**
     * In WebView mode the view is stopped, emptied, destroyed and set to null, so later calls such
     * as showTest see null. Otherwise the call is forwarded to the native helper.
     */
    public void onDestroy() {
        if (bIsWebView) {
            webView.stopLoading();

            webView.removeAllViews();
            webView.destroy();

            webView = null;
        } else {
        	nativeAndroid.onDestroy();
        }
    }

    /**
     * This callback and the ones after it are forwarded only in native mode; in WebView mode they
     * are dropped.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bIsWebView) {
        	nativeAndroid.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRestart() {
        if (!bIsWebView) {
        	nativeAndroid.onRestart();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (!bIsWebView) {
        	nativeAndroid.onWindowFocusChanged(hasFocus);
        }
    }


    public void onStop() {
        if (!bIsWebView) {
        	nativeAndroid.onStop();
        }
    }

    public void onStart() {
        if (!bIsWebView) {
        	nativeAndroid.onStart();
        }
    }


    public void onNewIntent(Intent intent) {
        if (!bIsWebView) {
        	nativeAndroid.onNewIntent(intent);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (!bIsWebView) {
        	nativeAndroid.onSaveInstanceState(outState);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (!bIsWebView) {
        	nativeAndroid.onConfigurationChanged(newConfig);
        }
    }

    /**
     * OK dismisses the dialog and, in native mode, calls exitGame. Cancel only dismisses. All text
     * is looked up by resource name.
     */
    private void showQuitTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(ResourceUtils.getStringId(mActivity, "tip_title"));
        builder.setPositiveButton(ResourceUtils.getStringId( mActivity, "tip_ok"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!bIsWebView) {
                        	nativeAndroid.exitGame();
                        }
                    }
                });
        builder.setNegativeButton(ResourceUtils.getStringId( mActivity, "tip_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setMessage(ResourceUtils.getStringId( mActivity, "quit_tip_content"));
        builder.create().show();
    }

}
