/*
 * Forwards SDK lifecycle events to the GameAnalytics SDK. update receives an EventMessage from an
 * observable, and its what code picks one handler. Each handler reads its inputs from message.obj,
 * whose type depends on the event. The create event has to arrive before the others, because it
 * configures and initializes GameAnalytics, and the login, payment and tracking handlers then
 * report to it.
 */
package com.velvonex.sdk.observer;

import android.app.Activity;
import android.content.Context;

import com.gameanalytics.sdk.GameAnalytics;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.configuration.GameAnalyticsConfig;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import java.util.HashMap;

/**
 * GameAnalytics observer
 */
public class GameAnalyticsObserver implements IObserver {

    @Override
    public void update(IObservable observable, EventMessage message) {

        // Any code other than create, login success, pay success and track event falls through to
        // default and does nothing.
        switch (message.what) {
            case Constants.EventCode.ON_CREATE:
                onCreate(message);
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
            default:
                break;
        }

    }

    private void onCreate(EventMessage message) {

        Log.d("GameAnalyticsObserver invoke onCreate");

        // message.obj must be a Context that is also an Activity, since it is cast to Activity for
        // initialization; any other type throws ClassCastException. Build and user ID are
        // configured before initializeWithGameKey because the GameAnalytics SDK takes its
        // configuration before it starts.
        Context context = (Context)message.obj;
        // Set to true to enable more verbose info logging
        GameAnalytics.setEnabledInfoLog(true);
        // Set to true to enable verbose error logging
        GameAnalytics.setEnabledVerboseLog(true);
        // Inform the game patch or the custom tag your game uses.
        GameAnalytics.configureBuild("android 1.0.0");
        // Use the device UUID as the user ID
        GameAnalytics.configureUserId(DeviceInfo.getInstance(context).getDeviceUUID(context));
        // Start the SDK with the Game Key and Secret Key.
        GameAnalytics.initializeWithGameKey((Activity) context, GameAnalyticsConfig.getInstance(context).getGameKey(),
                GameAnalyticsConfig.getInstance(context).getSecretKey());

    }

    private void onLoginSuccess(EventMessage message) {

        Log.d("GameAnalyticsObserver invoke onLoginSuccess");

        HashMap<String, Object> params = new HashMap<>();
        User user = AccountManager.newInstance().getUser();
        // The user's uid is sent as a design event id; when AccountManager holds no user, nothing
        // is recorded.
        if (user!=null) {
            GameAnalytics.addDesignEventWithEventId(user.getUid());
        }

    }

    private void onPaySuccess(EventMessage message) {

        // Any exception, such as a failed cast of message.obj or of its entries, is caught and
        // printed here, so it does not propagate out of update.
        try {

            Log.d("GameAnalyticsObserver invoke onPaySuccess");

            // message.obj must be a map read by these string keys; a missing key yields null for
            // that argument.
            HashMap<String, Object> params = (HashMap<String, Object>) (message.obj);
            Context context = (Context)params.get("context");
            String currency_code = (String)params.get("currency_code");
            String product_id = (String)params.get("product_id");
            String product_name = (String)params.get("product_name");
            String pay_platform = (String)params.get("pay_platform");

            // The amount is fixed at 1, the exchange_rate value fills the argument after
            // product_id, and empty strings fill the two remaining positions.
            GameAnalytics.addBusinessEventWithCurrency(currency_code,
                    1,
                    product_name,
                    product_id,
                    (String)params.get("exchange_rate"),
                    "",
                    pay_platform,
                    "");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onTrackEvent(EventMessage message) {

        Log.d("GameAnalyticsObserver invoke onTrackEvent");

        // Unlike onPaySuccess there is no catch here, so a message.obj that is not a map, or a
        // non-string event_name, throws ClassCastException out of update.
        HashMap<String, Object> params = (HashMap<String, Object>) (message.obj);
        Context context = (Context)params.get("context");
        String eventName = (String)params.get("event_name");
        Log.d("eventName = " + eventName);

        GameAnalytics.addDesignEventWithEventId(eventName);

    }

}
