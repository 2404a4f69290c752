/*
 * Forwards SDK events to AppsFlyer. update picks a handler by event code, and each handler builds
 * an event name and a parameter map for AppsFlyerLib.trackEvent. ON_CREATE turns on logging,
 * stores the AppsFlyer UID, sets the device UUID as customer user ID and starts tracking. Two
 * message shapes are used: create, login, registration, video and banner events carry a Context in
 * message.obj, while pay, cart, wishlist and custom events carry a HashMap holding the Context
 * under "context" next to other values. Handlers that read the signed-in user send an md5 hash of
 * its UID.
 */
package com.velvonex.sdk.observer;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.configuration.InternationalConfig;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Cryptography;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerObserver implements IObserver {
    @Override
    public void update(IObservable observable, EventMessage message) {

        // Any code without a case here falls to default and is ignored.
        switch (message.what) {
            case Constants.EventCode.ON_CREATE:
                onCreate(message);
                break;
            case Constants.EventCode.ON_REGISTRATION_SUCCESS:
                onRegistrationSuccess(message);
                break;
            case Constants.EventCode.ON_VIDEO_CLICK:
                onVideoClick(message);
                break;
            case Constants.EventCode.ON_VIDEO_SHOW:
                onVideoShow(message);
                break;
            case Constants.EventCode.ON_BANNER_CLICK:
                onBannerClick(message);
                break;
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                onLoginSuccess(message);
                break;
            case Constants.EventCode.ON_PAY_SUCCESS:
                onPaySuccess(message);
                break;
            case Constants.EventCode.ON_TRACK_EVENT:
                onTrackEvent(message);
                break;
            case Constants.EventCode.ON_START_PAY:
                onStartPay(message);
                break;
            case Constants.EventCode.ON_ADD_TO_CART:
                onAddToCart(message);
                break;
            case Constants.EventCode.ON_ADD_TO_WISHLIST:
                onAddToWishlist(message);
                break;
            default:
                break;
        }

    }

    /**
     * Sends role_info as af_content, so a missing key sends a null value. A missing or wrongly
     * typed context throws, and the catch only logs it.
     */
    private void onAddToWishlist(EventMessage message) {
        try {
            Log.d("AppsFlyerObserver invoke onAddToWishlist");
            HashMap<String, Object> map = (HashMap<String, Object>) message.obj;
            Context context = (Context) map.get("context");
            Map<String, Object> parameters = new HashMap<>();

            parameters.put("af_content", map.get("role_info"));
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_add_to_wishlist", parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AppsFlyerObserver onAddToWishlist error" + e.getMessage());
        }
    }

    /**
     * Reads the amount, product name and currency from the PayInfo stored under pay_info. A
     * missing PayInfo throws NullPointerException, which the catch logs. Unlike the other
     * handlers, it passes the given Context itself rather than its application context.
     */
    private void onAddToCart(EventMessage message) {
        try {
            Log.d("AppsFlyerObserver invoke onAddToCart");
            HashMap<String, Object> map = (HashMap<String, Object>) message.obj;
            Context context = (Context) map.get("context");
            PayInfo payInfo = (PayInfo) map.get("pay_info");
            Map<String, Object> parameters = new HashMap<String, Object>();

            parameters.put("af_revenue", payInfo.getAmount());
            parameters.put("af_content_type", payInfo.getProductName());
            parameters.put("af_currency", payInfo.getCurrencyCode());

            AppsFlyerLib.getInstance().trackEvent(context, "af_add_to_cart", parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AppsFlyerObserver onAddToCart error" + e.getMessage());
        }
    }

    /**
     * Copies amount, product_name, product_id and currency_code from the map unchanged, so their
     * types are whatever the sender stored. An absent key becomes a null value.
     */
    private void onStartPay(EventMessage message) {
        try {
            Log.d("AppsFlyerObserver invoke onStartPay");
            HashMap<String, Object> map = (HashMap<String, Object>) message.obj;
            Map<String, Object> parameters = new HashMap<String, Object>();
            Context context = (Context) map.get("context");
            parameters.put("af_revenue", map.get("amount"));
            parameters.put("af_content_type", map.get("product_name"));
            parameters.put("af_content_id", map.get("product_id"));
            parameters.put("af_currency", map.get("currency_code"));
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_initiated_checkout", parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AppsFlyerObserver onStartPay error" + e.getMessage());
        }
    }

    /**
     * Without a signed-in user the event goes out with an empty map. No try block wraps this
     * handler or the video, banner and login ones, so an obj that is not a Context throws
     * ClassCastException back to update's caller.
     */
    private void onRegistrationSuccess(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onRegistrationSuccess");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            eventValue.put("af_content_id", Cryptography.md5(user.getUid()));
        }
        AppsFlyerLib.getInstance().trackEvent(((Context) message.obj).getApplicationContext(), "af_complete_registration", eventValue);
    }

    /**
     * Same pattern as registration, sent as af_ad_view, and onVideoClick and onBannerClick below
     * differ only in the event name.
     */
    private void onVideoShow(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onVideoShow");

        Map<String, Object> eventValue = new HashMap<String, Object>();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            eventValue.put("af_content_id", Cryptography.md5(user.getUid()));
        }
        AppsFlyerLib.getInstance().trackEvent(((Context) message.obj).getApplicationContext(), "af_ad_view", eventValue);
    }

    private void onVideoClick(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onVideoClick");

        Map<String, Object> eventValue = new HashMap<String, Object>();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            eventValue.put("af_content_id", Cryptography.md5(user.getUid()));
        }
        AppsFlyerLib.getInstance().trackEvent(((Context) message.obj).getApplicationContext(), "af_ad_click", eventValue);
    }


    private void onBannerClick(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onBannerClick");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            eventValue.put("af_content_id", Cryptography.md5(user.getUid()));
        }
        AppsFlyerLib.getInstance().trackEvent(((Context) message.obj).getApplicationContext(), "af_content_view", eventValue);
    }

    /**
     * Turns on verbose and debug logging on every create. It stores the UID before setting the
     * customer user ID and calling startTracking, so the ID is already set when tracking begins.
     */
    private void onCreate(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onCreate");
        Context context = (Context) message.obj;
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        AppsFlyerLib.getInstance().setDebugLog(true);

        // Stores the AppsFlyer UID under "appsflyer_uid" in the "velvonex_file" preferences.
        SPUtil.saveToSharedPreferences(
                context,
                "appsflyer_uid",
                AppsFlyerLib.getInstance().getAppsFlyerUID(context),
                "velvonex_file");

        // The customer user ID comes from the device UUID, not the account, so it can be set
        // before anyone logs in.
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getInstance(context)
                .getDeviceUUID(context));
        // The application context is cast to Application, which startTracking takes together with
        // the key read from InternationalConfig.
        AppsFlyerLib.getInstance().startTracking(
                (Application) context.getApplicationContext(),
                InternationalConfig.getInstance(context).getAppsFlyerKey());
    }

    private void onLoginSuccess(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onLoginSuccess");

        Map<String, Object> eventValue = new HashMap<String, Object>();
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            eventValue.put("af_content_id", Cryptography.md5(user.getUid()));
        }

        AppsFlyerLib.getInstance().trackEvent(((Context) message.obj).getApplicationContext(), "af_login", eventValue);

    }


    /**
     * Builds the same four parameters as onStartPay but sends them as af_purchase. Failures are
     * printed but, unlike the other map handlers, not written through Log.
     */
    private void onPaySuccess(EventMessage message) {
        try {
            Log.d("AppsFlyerObserver invoke onPaySuccess");
            HashMap<String, Object> map = (HashMap<String, Object>) message.obj;
            Map<String, Object> parameters = new HashMap<String, Object>();
            Context context = (Context) map.get("context");
            parameters.put("af_revenue", map.get("amount"));
            parameters.put("af_content_type", map.get("product_name"));
            parameters.put("af_content_id", map.get("product_id"));
            parameters.put("af_currency", map.get("currency_code"));
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_purchase", parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a custom event with no parameters. af_purchase is dropped here, so purchases reach
     * AppsFlyer only through ON_PAY_SUCCESS with their revenue values. No try block wraps this
     * handler, so an obj that is not a HashMap throws ClassCastException back to update's caller.
     */
    private void onTrackEvent(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onTrackEvent");
        HashMap<String, Object> map = (HashMap<String, Object>) message.obj;
        Context context = (Context) map.get("context");
        String eventName = (String) map.get("event_name");
        Log.d("eventName = " + eventName);
        if ("af_purchase".equals(eventName)) {
            return;
        }
        AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
    }
}
