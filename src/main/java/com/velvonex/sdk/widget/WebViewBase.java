package com.velvonex.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.iapi.common.WebViewCallInterface;

/**
 * The web pay page's WebView. JavaScript is on; the page calls the native side through the object
 * "velvonex" (e.g. {@code velvonex.notifyPayResult(json)}).
 */
public class WebViewBase extends WebView {
    private static final String JS_NAME = "velvonex";

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setWebViewCallInterface(WebViewCallInterface callInterface) {
        addJavascriptInterface(new JsBridge(callInterface), JS_NAME);
    }

    public void setIPageLoader(IPageLoader pageLoader) {
        WebViewBaseClient client = new WebViewBaseClient();
        client.setIPageLoader(pageLoader);
        setWebViewClient(client);
    }

    public void onDestroyWebview() {
        removeJavascriptInterface(JS_NAME);
        stopLoading();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    /**
     * Runs on the WebView's JavaScript thread, not the UI thread.
     */
    private static class JsBridge {
        private final WebViewCallInterface target;

        JsBridge(WebViewCallInterface target) {
            this.target = target;
        }

        @JavascriptInterface
        public void pay(int platform, String s) {
            target.pay(platform, s);
        }

        @JavascriptInterface
        public void notifyPayResult(String json) {
            target.notifyPayResult(json);
        }

        @JavascriptInterface
        public String getDevice() {
            return target.getDevice();
        }

        @JavascriptInterface
        public String getUser_2() {
            return target.getUser_2();
        }

        @JavascriptInterface
        public void changePassword(String s) {
            target.changePassword(s);
        }

        @JavascriptInterface
        public String getTime() {
            return target.getTime();
        }

        @JavascriptInterface
        public String getSign(String modelJson) {
            return target.getSign(modelJson);
        }

        @JavascriptInterface
        public String getGame() {
            return target.getGame();
        }

        @JavascriptInterface
        public String getGameProduct() {
            return target.getGameProduct();
        }

        @JavascriptInterface
        public String getRole() {
            return target.getRole();
        }

        @JavascriptInterface
        public void callExit() {
            target.callExit();
        }

        @JavascriptInterface
        public String getChannelPlatform() {
            return target.getChannelPlatform();
        }

        @JavascriptInterface
        public void showToast(String message) {
            target.showToast(message);
        }

        @JavascriptInterface
        public void onEvent(String eventId, String eventLabel) {
            target.onEvent(eventId, eventLabel);
        }
    }
}
