/**
 * Stand-in for the GameAnalytics SDK's GameAnalytics (not the real library). It sends nothing: it
 * keeps the build, user id, keys, log flags, whether it was initialized and every event in order.
 */
package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GameAnalytics {

    /** One addBusinessEventWithCurrency call. */
    public static class BusinessEvent {
        public final String currency;
        public final int amount;
        public final String itemType;
        public final String itemId;
        public final String cartType;
        public final String receipt;
        public final String store;
        public final String signature;

        BusinessEvent(String currency, int amount, String itemType, String itemId, String cartType,
                      String receipt, String store, String signature) {
            this.currency = currency;
            this.amount = amount;
            this.itemType = itemType;
            this.itemId = itemId;
            this.cartType = cartType;
            this.receipt = receipt;
            this.store = store;
            this.signature = signature;
        }
    }

    private static final List<String> designEvents = new ArrayList<>();
    private static final List<BusinessEvent> businessEvents = new ArrayList<>();
    private static boolean infoLog;
    private static boolean verboseLog;
    private static String build;
    private static String userId;
    private static String gameKey;
    private static String secretKey;
    private static boolean initialized;

    /**
     * Only the flag is stored; unlike the real SDK, nothing here ever writes a log line.
     */
    public static void setEnabledInfoLog(boolean enabled) {
        infoLog = enabled;
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        verboseLog = enabled;
    }

    public static void configureBuild(String value) {
        build = value;
    }

    public static void configureUserId(String value) {
        userId = value;
    }

    /**
     * The activity is ignored and the keys are kept as given, with no check and no session
     * started, unlike the real SDK.
     */
    public static void initializeWithGameKey(Activity activity, String key, String secret) {
        gameKey = key;
        secretKey = secret;
        initialized = true;
    }

    /**
     * Each id is recorded even before initialization and unchecked, whereas the real SDK drops
     * such events.
     */
    public static void addDesignEventWithEventId(String eventId) {
        designEvents.add(eventId);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
                                                    String cartType, String receipt, String store, String signature) {
        businessEvents.add(new BusinessEvent(currency, amount, itemType, itemId, cartType, receipt, store, signature));
    }

    public static List<String> getDesignEvents() {
        return designEvents;
    }

    public static List<BusinessEvent> getBusinessEvents() {
        return businessEvents;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
