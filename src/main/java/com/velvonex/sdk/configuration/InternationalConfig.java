package com.velvonex.sdk.configuration;

import android.content.Context;

/**
 * The AppsFlyer dev key, read once from the meta-data "appsflyer_key" at the first getInstance.
 */
public class InternationalConfig {
    private static InternationalConfig instance;
    private final String appsFlyerKey;

    private InternationalConfig(Context context) {
        appsFlyerKey = CoreConfig.getString(CoreConfig.readMetaData(context), "appsflyer_key");
    }

    public static InternationalConfig getInstance(Context context) {
        if (instance == null) {
            instance = new InternationalConfig(context);
        }
        return instance;
    }

    public String getAppsFlyerKey() {
        return appsFlyerKey;
    }
}
