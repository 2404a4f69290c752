/**
 * Stand-in for the ad network backend that VelvonexAds loads by name (not the real library). The
 * network has no ad to fill: every show call answers 1 (failure) with
 * Constants.StatusCode.AD_NOT_READY. It keeps the activity it was given, a dismissed banner and the
 * child flag; the other calls have nothing to do.
 */
package com.velvonex.sdk.upltvAd;

import android.app.Activity;
import android.content.Intent;

import com.velvonex.sdk.ad.IVelvonexAds;
import com.velvonex.sdk.iapi.callback.AdCallBack;
import com.velvonex.sdk.utils.Constants;

public class VelvonexAdsSdk implements IVelvonexAds {

    private Activity activity;
    private boolean bannerDismissed;
    private boolean child;

    public VelvonexAdsSdk() {
    }

    @SuppressWarnings("unchecked")
    private void noFill(AdCallBack adCallBack) {
        adCallBack.onFinished(Constants.StatusCode.FAIL, Constants.StatusCode.AD_NOT_READY);
    }

    @Override
    public void initAd(Activity activity) {
        this.activity = activity;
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
    }

    @Override
    public void disBannerView() {
        bannerDismissed = true;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setIsChild(boolean isChild) {
        child = isChild;
    }

    @Override
    public void initVideoAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showVideoAd(String videoAdId, AdCallBack adCallBack) {
        noFill(adCallBack);
    }

    @Override
    public void onAdResume() {
    }

    @Override
    public void onAdPause() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isBannerDismissed() {
        return bannerDismissed;
    }

    public boolean isChild() {
        return child;
    }

}
