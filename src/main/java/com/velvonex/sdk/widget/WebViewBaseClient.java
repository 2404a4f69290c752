/*
 * A WebViewClient that keeps every link inside the same WebView and forwards page start, finish
 * and error events to an optional IPageLoader. It remembers the URL of the last page started. On
 * API 23 and later, an error for any other URL is reported as that page finishing rather than as a
 * page error.
 */
package com.velvonex.sdk.widget;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.velvonex.sdk.iapi.common.IPageLoader;
import com.velvonex.sdk.utils.Log;

public class WebViewBaseClient extends WebViewClient {
    private IPageLoader mIPageLoader;
    /**
     * Empty until onPageStarted runs, so an error before that compares against "".
     */
    private String url = "";

    /**
     * Every URL, whatever its scheme, is reloaded in this same view, and returning true stops the
     * WebView from handling it itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        webView.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        Log.d("onPageFinished...............");
        if (mIPageLoader != null) {
            mIPageLoader.onPageFinished(webView, url);
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Log.d("onPageStarted...............");
        // The URL is recorded before the listener is told, so a listener callback already sees the
        // new page as current.
        super.onPageStarted(webView, url, favicon);
        this.url = url;
        if (mIPageLoader != null) {
            mIPageLoader.onPageStarted(webView, url, favicon);
        }
    }

    public void setIPageLoader(IPageLoader iPageLoader) {
        Log.e("setIPageLoader......");
        mIPageLoader = iPageLoader;
    }

    /**
     * For example, with page P started, an error for image I (not P) calls onPageFinished(view, P)
     * and returns, while an error for P itself calls onPageError. With no listener set, nothing
     * happens.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.e("onReceivedError....");
        String errorUrl = request.getUrl().toString();
        Log.d("errorUrl = " + errorUrl);
        if (!url.equals(errorUrl)) {
            if (mIPageLoader != null) {
                mIPageLoader.onPageFinished(view, url);
                return;
            }
        }

        if (mIPageLoader != null) {
            mIPageLoader.onPageError(view, request, error);
        }
    }

    /**
     * The older overload passes null for both request and error, so IPageLoader.onPageError
     * implementations must accept nulls.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("failingUrl = " + failingUrl);
        if (mIPageLoader != null) {
            mIPageLoader.onPageError(view, null, null);
        }
    }
}
