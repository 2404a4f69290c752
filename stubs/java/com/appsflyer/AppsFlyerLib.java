/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not the real library). It sends nothing: it keeps
 * the dev key, whether tracking started, the customer user id, the log settings and every tracked
 * event in order.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    /** One trackEvent call. */
    public static class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static AppsFlyerLib instance;

    private final List<TrackedEvent> events = new ArrayList<>();
    private String devKey;
    private boolean trackingStarted;
    private String customerUserId;
    private AFLogger.LogLevel logLevel;
    private boolean debugLog;
    private String uid;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new TrackedEvent(eventName, eventValues));
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        logLevel = level;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    /** Made once for this install and kept. */
    public String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        trackingStarted = true;
    }

    public List<TrackedEvent> getTrackedEvents() {
        return events;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isTrackingStarted() {
        return trackingStarted;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

}
