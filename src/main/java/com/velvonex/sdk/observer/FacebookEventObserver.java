/*
 * Forwards SDK events to the Facebook App Events logger. update picks a handler by event code, and
 * each handler builds a Bundle of fb_ parameters and logs a named event, a purchase, or the app
 * activate and deactivate calls. ON_CREATE initializes the Facebook SDK when it is not yet
 * initialized and then logs app activation. message.obj is a Context for create and login, an
 * Application for pause and resume, and a HashMap with a "context" entry for pay, cart and
 * wishlist events.
 */
package com.velvonex.sdk.observer;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velvonex.sdk.bean.PayInfo;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FacebookEventObserver implements IObserver {
    @Override
    public void update(IObservable observable, EventMessage eventMessage) {
        // Only the eight codes listed are handled. Registration, custom track, video and banner
        // events fall to default and are dropped here.
        switch (eventMessage.what) {
            case Constants.EventCode.ON_CREATE:
                onCreate(eventMessage);
                break;
            case Constants.EventCode.ON_PAUSE:
                onPause(eventMessage);
                break;
            case Constants.EventCode.ON_RESUME:
                onResume(eventMessage);
                break;

            case Constants.EventCode.ON_START_PAY:
                onStartPay(eventMessage);
                break;
            case Constants.EventCode.ON_ADD_TO_CART:
                onAddToCart(eventMessage);
                break;
            case Constants.EventCode.ON_PAY_SUCCESS:
                onPaySuccess(eventMessage);
                break;
            case Constants.EventCode.ON_ADD_TO_WISHLIST:
                onAddToWishlist(eventMessage);
                break;
            case Constants.EventCode.ON_LOGIN_SUCCESS:
                onLoginSuccess(eventMessage);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the PayInfo amount under fb_content and fixes fb_num_items at 1. A missing pay_info
     * throws NullPointerException, which the catch logs.
     */
    private void onAddToCart(EventMessage eventMessage) {
        try {
            Log.d("FacebookEventObserver invoke onAddToCart");
            HashMap<String, Object> map = (HashMap<String, Object>) eventMessage.obj;
            Context context = (Context) map.get("context");
            PayInfo payInfo = (PayInfo) map.get("pay_info");
            Bundle parameters = new Bundle();

            parameters.putInt("fb_num_items", 1);
            parameters.putString("fb_content", payInfo.getAmount());
            parameters.putString("fb_content_type", payInfo.getProductName());
            parameters.putString("fb_currency", payInfo.getCurrencyCode());

            AppEventsLogger.newLogger(context).logEvent("fb_mobile_add_to_cart", parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FacebookEventObserver onAddToCart error" + e.getMessage());
        }
    }

    /**
     * Logs the wishlist event with no parameters. No try block wraps this handler, so an obj that
     * is not a map throws ClassCastException back to update's caller.
     */
    private void onAddToWishlist(EventMessage eventMessage) {
        Log.d("FacebookEventObserver invoke onAddToWishlist");
        Map<String, Object> map = (HashMap<String, Object>) eventMessage.obj;
        Context context = (Context) map.get("context");
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_add_to_wishlist");
    }

    /**
     * Map values are cast to String, so a value stored as another type throws ClassCastException
     * and the catch drops the event. The event is logged with a value to sum of 1.0, not the
     * amount, which travels only as the fb_content string.
     */
    private void onStartPay(EventMessage eventMessage) {
        try {
            Log.d("FacebookEventObserver invoke onStartPay");
            HashMap<String, Object> map = (HashMap<String, Object>) eventMessage.obj;
            AppEventsLogger logger = AppEventsLogger.newLogger((Context) map.get("context"));
            Bundle parameters = new Bundle();

            parameters.putInt("fb_num_items", 1);
            parameters.putString("fb_content_type", (String) map.get("product_name"));
            parameters.putString("fb_order_id", (String) map.get("product_id"));
            parameters.putString("fb_currency", (String) map.get("currency_code"));
            parameters.putString("fb_content", (String) map.get("amount"));

            logger.logEvent("fb_mobile_initiated_checkout", 1.0, parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FacebookEventObserver onStartPay error " + e.getMessage());
        }
    }

    private void onCreate(EventMessage message) {
        Log.d("FacebookEventObserver invoke onCreate");
        Context context = (Context) message.obj;

        // sdkInitialize runs only when the SDK is not yet initialized, so a repeated ON_CREATE
        // only logs activation again.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        AppEventsLogger.newLogger(context).logEvent("fb_mobile_activate_app");
    }

    private void onPause(EventMessage message) {
        Log.d("FacebookEventObserver invoke onPause");
        // Unlike the other handlers, pause and resume need message.obj to be an Application. An
        // Activity or other Context throws ClassCastException here.
        AppEventsLogger.deactivateApp((Application) message.obj);
    }

    private void onResume(EventMessage message) {
        Log.d("FacebookEventObserver invoke onResume");
        AppEventsLogger.activateApp((Application) message.obj);
    }

    private void onLoginSuccess(EventMessage eventMessage) {
        Log.d("FacebookEventObserver invoke onLoginSuccess");
        // Logs a custom login_success event with no parameters, through the application context.
        AppEventsLogger.newLogger(((Context) eventMessage.obj).getApplicationContext()).logEvent("login_success");
    }

    /**
     * The purchase is logged with the paid amount in the given currency, and the amount also
     * travels as the fb_content string. Currency.getInstance throws on a null or unknown code, as
     * BigDecimal does on an amount that is no number, and the catch then drops the event.
     */
    private void onPaySuccess(EventMessage eventMessage) {
        try {
            Log.d("FacebookEventObserver invoke onPaySuccess");
            // For example, amount "4.99" with currency_code "USD" logs 4.99 in US dollars, and the
            // same "4.99" is sent as fb_content. product_id goes under fb_content_id here, while
            // onStartPay puts it under fb_order_id.
            HashMap<String, Object> map = (HashMap<String, Object>) eventMessage.obj;
            AppEventsLogger logger = AppEventsLogger.newLogger((Context) map.get("context"));
            Bundle parameters = new Bundle();

            parameters.putInt("fb_num_items", 1);
            parameters.putString("fb_content_type", (String) map.get("product_name"));
            parameters.putString("fb_content_id", (String) map.get("product_id"));
            parameters.putString("fb_currency", (String) map.get("currency_code"));
            parameters.putString("fb_content", (String) map.get("amount"));
            logger.logPurchase(new BigDecimal((String) map.get("amount")), Currency.getInstance((String) map.get("currency_code")), parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FacebookEventObserver invoke onPaySuccess error " + e.getMessage());
        }
    }
}
