/**
 * Stand-in for the Facebook SDK's AppEventsLogger (not the real library). Nothing is sent: every
 * event any logger is told goes, in order, into the process-wide list EVENTS, which tests read
 * (and may clear). logPurchase is kept as "fb_mobile_purchase" with the amount as value to sum,
 * activateApp as "fb_mobile_activate_app", deactivateApp as "fb_mobile_deactivate_app".
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<LoggedEvent> EVENTS = new ArrayList<>();

    /** One event as it was told: valueToSum, currency and parameters are null when not given. */
    public static class LoggedEvent {
        public final String name;
        public final Double valueToSum;
        public final Currency currency;
        public final Bundle parameters;

        LoggedEvent(String name, Double valueToSum, Currency currency, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.currency = currency;
            this.parameters = parameters;
        }
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        EVENTS.add(new LoggedEvent("fb_mobile_activate_app", null, null, null));
    }

    public static void deactivateApp(Context context) {
        EVENTS.add(new LoggedEvent("fb_mobile_deactivate_app", null, null, null));
    }

    public void logEvent(String eventName) {
        EVENTS.add(new LoggedEvent(eventName, null, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        EVENTS.add(new LoggedEvent(eventName, null, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        EVENTS.add(new LoggedEvent(eventName, valueToSum, null, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        EVENTS.add(new LoggedEvent("fb_mobile_purchase", purchaseAmount.doubleValue(), currency, parameters));
    }
}
