package com.velvonex.sdk.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velvonex.sdk.utils.Log;

/**
 * The SDK's core settings, read once from the application's meta-data at the first getInstance.
 * A missing key gives null. Numeric values (which aapt stores as ints) come back as strings.
 */
public class CoreConfig {
    private static CoreConfig instance;
    private final Bundle metaData;

    private CoreConfig(Context context) {
        metaData = readMetaData(context);
    }

    /**
     * The context is needed only for the first call; later calls may pass null.
     */
    public static CoreConfig getInstance(Context context) {
        if (instance == null) {
            instance = new CoreConfig(context);
        }
        return instance;
    }

    /**
     * A copy of the application's meta-data as it is now (empty when there is none).
     */
    static Bundle readMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? new Bundle() : new Bundle(appInfo.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CoreConfig read meta-data fail: " + e.getMessage());
            return new Bundle();
        }
    }

    static String getString(Bundle metaData, String key) {
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getAppId() {
        return getString(metaData, "jh_app_id");
    }

    public String getPaySign() {
        return getString(metaData, "pay_sign");
    }

    public String getVelvonexChannel() {
        return getString(metaData, "jh_channel");
    }

    public String getAnalysisId() {
        return getString(metaData, "analysis_id");
    }

    public String getSignKey() {
        return getString(metaData, "jh_sign");
    }

    public String getApiUrl() {
        return getString(metaData, "velvonex_api_url");
    }

    public String getSdkUrl() {
        return getString(metaData, "velvonex_sdk_url");
    }

    public String getSdkTestUrl() {
        return getString(metaData, "velvonex_sdk_test_url");
    }

    public String getDataUrl() {
        return getString(metaData, "velvonex_data_url");
    }

    public String getDataTestUrl() {
        return getString(metaData, "velvonex_data_test_url");
    }
}
