package com.velvonex.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.http.Model;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signs: md5 of "k1=v1&k2=v2&...&" followed by the sign key (meta-data jh_sign), with the
 * keys in sorted order.
 */
public class UrlParamsUtil {

    /**
     * Signs the model's top-level blocks without "sign"; each value is the block's JSON text.
     */
    public static String getSign(Context context, Model model) {
        JsonObject json = new Gson().toJsonTree(model).getAsJsonObject();
        json.remove("sign");
        TreeMap<String, String> params = new TreeMap<>();
        for (String key : json.keySet()) {
            params.put(key, json.get(key).toString());
        }
        return sign(context, params);
    }

    public static String getFacebookInviteSign(Context context, Bundle bundle) {
        return sign(context, bundleParams(bundle));
    }

    public static String getFacebookActivitiesSign(Context context, Bundle bundle) {
        return sign(context, bundleParams(bundle));
    }

    public static String getNotifyFacebookActivitySign(Context context, Bundle bundle) {
        return sign(context, bundleParams(bundle));
    }

    private static TreeMap<String, String> bundleParams(Bundle bundle) {
        TreeMap<String, String> params = new TreeMap<>();
        for (String key : bundle.keySet()) {
            params.put(key, String.valueOf(bundle.get(key)));
        }
        return params;
    }

    private static String sign(Context context, TreeMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        builder.append(CoreConfig.getInstance(context).getSignKey());
        return Cryptography.md5(builder.toString());
    }
}
