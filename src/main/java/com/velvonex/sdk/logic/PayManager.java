package com.velvonex.sdk.logic;

import android.content.Context;

import com.velvonex.sdk.utils.SPUtil;

/**
 * Keeps at most one unconfirmed ("omitted") order per pay platform code, in SPUtil's
 * "velvonex_file" under "omit_order_" + the platform code.
 */
public class PayManager {
    private static PayManager instance;

    public static PayManager newInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    private static String key(int platform) {
        return "omit_order_" + platform;
    }

    /**
     * "" when no order is stored for the platform.
     */
    public String getStoredOmitOrder(int platform, Context context) {
        return SPUtil.getStringFromSharedPreferences(context, key(platform), SPUtil.VELVONEX_FILE);
    }

    public void clearStoredOmitOrder(int platform, Context context) {
        SPUtil.removeValueFromSharedPreferences(context, key(platform), SPUtil.VELVONEX_FILE);
    }

    public void saveOmitOrder(int platform, String omitOrderJson, Context context) {
        SPUtil.saveToSharedPreferences(context, key(platform), omitOrderJson, SPUtil.VELVONEX_FILE);
    }
}
