/*
 * Holds SDK-wide settings read from the host app's manifest meta-data, plus a fixed version
 * string. A lazily created singleton reads each debug flag once through getBooleanMetaData and
 * caches it in a Boolean field where null means not yet read. Later calls return the cached value
 * even if a different Context is passed. Each meta-data reader fetches ApplicationInfo with
 * GET_META_DATA and returns a default (empty, -1 or false) when the package lookup fails or the
 * app has no meta-data.
 */
package com.velvonex.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velvonex.sdk.utils.Log;

public class SdkInfo {

    private static SdkInfo instance;
    /**
     * Boxed so that null marks "not yet read"; once set, the value is never read again from the
     * manifest.
     */
    private Boolean debugModel;
    private Boolean oneStoreDebug;
    private static final String JH_DEBUG = "VELVONEX_DEBUG";
    private static final String ONE_STORE_DEBUG = "ONE_STORE_DEBUG";
    /**
     * Returned by getSdkVersion, which DeviceInfo's builders emit as sdk_version or sdk_ver.
     */
    private static final String SDK_VERSION = "1.0.4";

    private SdkInfo() {
    }

    /**
     * Creates the single shared instance lazily despite the method name, and needs no Context.
     */
    public static SdkInfo newInstance() {
        if (instance == null) {
            instance = new SdkInfo();
        }
        return instance;
    }

    public boolean getDebugModel(Context context) {
        if (debugModel == null) {
            debugModel = getBooleanMetaData(JH_DEBUG, context);
        }
        return debugModel;
    }

    public boolean isOneStoreDebug(Context context) {
        if (oneStoreDebug == null) {
            oneStoreDebug = getBooleanMetaData(ONE_STORE_DEBUG, context);
        }
        return oneStoreDebug;
    }

    private String getMetaData(String key, Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return "";
        }
        if (appInfo.metaData != null) {
            // Bundle.getString returns null when the key is absent or holds a non-String value,
            // unlike the "" returned on the failure paths.
            return appInfo.metaData.getString(key);
        } else {
            Log.w("sdkinfo metaData is null");
            return "";
        }
    }

    private Integer getIntegerMetaData(String key, Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());

            e.printStackTrace();
            return -1;
        }
        if (appInfo.metaData != null) {
            // A missing key reads as 0, not -1, so an absent key cannot be told apart from an
            // explicit 0.
            return appInfo.metaData.getInt(key);
        } else {
            Log.w("sdkinfo metaData is null");
            return -1;
        }
    }

    private Boolean getBooleanMetaData(String key, Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());

            e.printStackTrace();
            return false;
        }
        if (appInfo.metaData != null) {
            // A missing or non-boolean key reads as false, the same as the failure paths, so the
            // debug flags default to off.
            return appInfo.metaData.getBoolean(key);
        } else {
            Log.w("sdkinfo metaData is null");
            return false;
        }
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

}
