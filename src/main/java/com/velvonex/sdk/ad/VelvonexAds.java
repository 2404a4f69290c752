/*
 * Loads an ad backend by reflection and forwards each ad call to it. The constructor builds the
 * implementation from a fixed class name through its no-argument constructor, then calls initAd
 * with the given Activity before any other method can reach it. Each public method passes its
 * arguments unchanged to that same IVelvonexAds instance inside a try/catch that only prints the
 * stack trace. No method returns a result, so callers learn outcomes only through the AdCallBack
 * they pass in.
 */
package com.velvonex.sdk.ad;

import android.app.Activity;
import android.content.Intent;

import com.velvonex.sdk.iapi.callback.AdCallBack;
import com.velvonex.sdk.utils.Log;

public class VelvonexAds {
    /**
     * Kept from construction, but only initAd receives it; the interstitial and video init methods
     * take their own Activity argument.
     */
    private Activity mContext;
    /**
     * Assigned only in the constructor and never cleared, so every forwarding method reaches the
     * same backend instance.
     */
    private IVelvonexAds iVelvonexAds;

    public VelvonexAds(Activity activity) {
        this.mContext = activity;
        // If the class cannot be loaded, iVelvonexAds stays null. Each wrapper below then throws a
        // NullPointerException inside its own try, which its catch absorbs, so every call does
        // nothing. If initAd throws, the created instance is still kept.
        try {
            // A class that does not implement IVelvonexAds fails this cast with a
            // ClassCastException before the assignment, so the field stays null and the catch
            // below handles it.
            iVelvonexAds = (IVelvonexAds) Class.forName("com.velvonex.sdk.upltvAd.VelvonexAdsSdk").newInstance();
            iVelvonexAds.initAd(mContext);
        } catch (Exception e) {
            Log.e("VelvonexAds error " + e);
            e.printStackTrace();
        }
    }

    public void showBannerAd(AdCallBack adCallBack, String banner_id, int type) {
        try {
            iVelvonexAds.showBannerAd(adCallBack, banner_id, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disBannerAd() {
        try {
            iVelvonexAds.disBannerView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIsChild(boolean isChild) {
        try {
            iVelvonexAds.setIsChild(isChild);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Activity passed here may differ from the one given to the constructor; it goes to the
     * backend as is.
     */
    public void initInterstitialAd(Activity activity, String interAdId) {
        try {
            iVelvonexAds.initInterstitialAd(activity, interAdId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInterstitialAd(AdCallBack adCallBack) {
        try {
            iVelvonexAds.showInterstitialAd(adCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initVideoAd(Activity activity) {
        try {
            iVelvonexAds.initVideoAd(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showVideoAd(String videoAdId, AdCallBack adCallBack) {
        try {
            iVelvonexAds.showVideoAd(videoAdId, adCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forwards the call; the field is not cleared, so later calls on this object still reach
     * the same backend.
     */
    public void onDestroy() {
        try {
            iVelvonexAds.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            iVelvonexAds.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAdPause() {
        try {
            iVelvonexAds.onAdPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAdResume() {
        try {
            iVelvonexAds.onAdResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
