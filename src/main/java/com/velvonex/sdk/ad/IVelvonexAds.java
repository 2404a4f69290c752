package com.velvonex.sdk.ad;

import android.app.Activity;
import android.content.Intent;

import com.velvonex.sdk.iapi.callback.AdCallBack;

/**
 * Contract for the ad backend that VelvonexAds loads by class name. The implementing class needs a
 * public no-argument constructor.
 */
public interface IVelvonexAds {

    void initAd(Activity activity);

    void showBannerAd(AdCallBack adCallBack, String banner_id, int type);

    void showInterstitialAd(AdCallBack adCallBack);

    void initInterstitialAd(Activity activity, String interAdId);

    void disBannerView();

    void onDestroy();

    void setIsChild(boolean isChild);

    void initVideoAd(Activity activity);

    void showVideoAd(String videoAdId, AdCallBack adCallBack);

    void onAdResume();

    void onAdPause();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
