package com.velvonex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's package name, version code and label, for the device payloads.
 */
public class ApkInfo {

    public static String getApkPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * -1 when the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getVersionCode error " + e);
            return -1;
        }
    }

    public static String getApkName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
