/**
 * Stand-in for the ad network backend that VelvonexAds loads by name (not the real library). The
 * network has no ad to fill: every show call answers 1 (failure) with
 * Constants.StatusCode.AD_NOT_READY. The other calls keep their state.
 */
package com.velvonex.sdk.upltvAd;

import android.app.Activity;
import android.content.Intent;

import com.velvonex.sdk.ad.IVelvonexAds;
import com.velvonex.sdk.iapi.callback.AdCallBack;
import com.velvonex.sdk.utils.Constants;

public class VelvonexAdsSdk implements IVelvonexAds {

    private Activity activity;
    private boolean initialized;
    private String interstitialAdId;
    private boolean videoInitialized;
    private boolean bannerDismissed;
    private boolean child;
    private boolean paused;
    private boolean destroyed;
    private int lastRequestCode = -1;

    public VelvonexAdsSdk() {
    }

    @SuppressWarnings("unchecked")
    private void noFill(AdCallBack adCallBack) {
        adCallBack.onFinished(1, Constants.StatusCode.AD_NOT_READY);
    }

    @Override
    public void initAd(Activity activity) {
        this.activity = activity;
        initialized = true;
    }

    @Override
    public void showBannerAd(AdCallBack adCallBack, String banner_id, int type) {
        noFill(adCallBack);
    }

    @Override
    public void showInterstitialAd(AdCallBack adCallBack) {
        noFill(adCallBack);
    }

    @Override
    public void initInterstitialAd(Activity activity, String interAdId) {
        this.activity = activity;
        interstitialAdId = interAdId;
    }

    @Override
    public void disBannerView() {
        bannerDismissed = true;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
    }

    @Override
    public void setIsChild(boolean isChild) {
        child = isChild;
    }

    @Override
    public void initVideoAd(Activity activity) {
        this.activity = activity;
        videoInitialized = true;
    }

    @Override
    public void showVideoAd(String videoAderId, AdCallBack adCallBack) {
        noFill(adCallBack);
    }

    @Override
    public void onAdResume() {
        paused = false;
    }

    @Override
    public void onAdPause() {
        paused = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getInterstitialAdId() {
        return interstitialAdId;
    }

    public boolean isVideoInitialized() {
        return videoInitialized;
    }

    public boolean isBannerDismissed() {
        return bannerDismissed;
    }

    public boolean isChild() {
        return child;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public int getLastRequestCode() {
        return lastRequestCode;
    }
}
