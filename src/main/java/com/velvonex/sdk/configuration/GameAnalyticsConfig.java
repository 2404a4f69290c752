/*
 * Copies the two keys into final fields, so they keep the values from the first getInstance even
 * if the meta-data is read again later. A missing key gives null.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;
import android.os.Bundle;

/**
 * The GameAnalytics keys, read once from the meta-data "ga_game_key" and "ga_secret_key" at the
 * first getInstance.
 */
public class GameAnalyticsConfig {
    private static GameAnalyticsConfig instance;
    private final String gameKey;
    private final String secretKey;

    /**
     * Reads its own copy of the meta-data instead of going through CoreConfig's instance, so it
     * works whether or not CoreConfig was built first.
     */
    private GameAnalyticsConfig(Context context) {
        Bundle metaData = CoreConfig.readMetaData(context);
        gameKey = CoreConfig.getString(metaData, "ga_game_key");
        secretKey = CoreConfig.getString(metaData, "ga_secret_key");
    }

    public static GameAnalyticsConfig getInstance(Context context) {
        if (instance == null) {
            instance = new GameAnalyticsConfig(context);
        }
        return instance;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
