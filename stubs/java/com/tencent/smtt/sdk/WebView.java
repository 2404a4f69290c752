/** Stand-in for the X5 browser engine's WebView (not the real library): it is Android's own WebView. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs the script in Android's WebView and hands its result to callback. */
    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        super.evaluateJavascript(script, new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onReceiveValue(value);
            }
        });
    }
}
