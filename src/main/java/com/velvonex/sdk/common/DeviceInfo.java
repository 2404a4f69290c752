/*
 * Collects device and app identifiers and packages them for other SDK code, either as a Gson JSON
 * string or as a JSONObject. A lazily created singleton starts a background thread at construction
 * that fetches the advertising ID into a static field, and getDeviceInfoV2 reads that field
 * without waiting. getDeviceUUID derives an ID from ANDROID_ID and telephony IDs by hashing,
 * stores it in shared preferences, and is called by every builder method. The builders differ in
 * which keys they emit and in their output format, and all of them set their imei keys to an empty
 * string.
 */
package com.velvonex.sdk.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * getDeviceUUID compares its computed string against this value and, on a match, switches to
     * the appsflyer_uid preference.
     */
    private final String UUIDERROR = "00000000-0000-0000-0000-000000000000";
    private static DeviceInfo instance;
    /**
     * Written by the fetch thread. It is null until that thread finishes, and empty if the lookup
     * throws one of the exceptions getAdId catches.
     */
    private static String ADID;

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so the
     * fetch runs on its own thread and construction returns at once.
     */
    private DeviceInfo(final Context context) {
        new Thread() {
            public void run() {
                ADID = getAdId(context);
            }
        }.start();
    }

    /**
     * Only the first caller's context is used to create the instance, and later contexts are
     * ignored here.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Example: manufacturer "acme" and model "X1" give "Acme X1"; manufacturer "Acme" and model
     * "Acme X1" give just "Acme X1". The startsWith test is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns "" for null or empty input, and changes only the first character.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Once a non-empty value is stored under "deviceUuid" in "velvonex_file", it is returned
     * unchanged. This keeps the random fallback below from yielding a new ID on each call.
     */
    public String getDeviceUUID(Context context) {
        String uuID_VELVONEX = "";

        String saveData = SPUtil.getStringFromSharedPreferences(context, "deviceUuid", "velvonex_file");
        if (!TextUtils.isEmpty(saveData)) {
            uuID_VELVONEX = saveData;
        } else {
            String deviceId = "";
            String imei = "";
            String android_id = "";

            // Telephony IDs are read only up to Android 9; above that, deviceId and imei stay
            // empty strings and only ANDROID_ID varies the result.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("getDeviceUUID READ_PHONE_STATE Denied");
                    } else {
                        Log.d("getDeviceUUID READ_PHONE_STATE Granted");
                        // Appending to a String turns a null return into the text "null", so the
                        // hashCode calls below never see null.
                        deviceId = deviceId + telephonyManager.getDeviceId();
                        imei = imei + telephonyManager.getSimSerialNumber();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                android_id = android_id + Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The "null" check catches a null setting, which the concatenation above turned
                // into that text.
                if (TextUtils.isEmpty(android_id) || "null".equals(android_id)) {
                    // A random fallback differs on every run, so only the saved preference keeps
                    // the device ID stable.
                    android_id = UUID.randomUUID().toString();
                }
                Log.d("androidId--" + android_id + "--DeviceId--" + deviceId + "--IMEI--" + imei);
                // Each String hash is a 32-bit int widened to long with sign extension.
                long androidid_long = android_id.hashCode();
                long deviceId_long = deviceId.hashCode();
                long imei_long = imei.hashCode();
                // The high 64 bits come from the ANDROID_ID hash, and the low 64 bits pack the
                // deviceId hash above the imei hash. The mask stops a negative imei hash from
                // overwriting the upper half: deviceId hash 1 and imei hash -1 give
                // 0x00000001FFFFFFFF, but without the mask the result would be all ones.
                UUID deviceUUID = new UUID(androidid_long, (deviceId_long << 32) | (imei_long & 0xFFFFFFFFL));
                uuID_VELVONEX = deviceUUID.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This is reached if hashing threw before the assignment or if the result matches
            // UUIDERROR.
            if ( TextUtils.isEmpty(uuID_VELVONEX) || UUIDERROR.equals(uuID_VELVONEX)) {
                // This class never writes appsflyer_uid. If it is also empty, the empty value is
                // saved next, fails the isEmpty check on the next call, and the derivation runs
                // again.
                uuID_VELVONEX = SPUtil.getStringFromSharedPreferences(context, "appsflyer_uid", "velvonex_file");
            }

            SPUtil.saveToSharedPreferences(context, "deviceUuid",uuID_VELVONEX, "velvonex_file");
        }
        Log.i("device--" + uuID_VELVONEX);
        return uuID_VELVONEX;
    }

    public String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * This call blocks. It returns "" when the lookup throws one of the listed exceptions or
     * returns no info; other exceptions propagate to the caller.
     */
    public String getAdId(Context context) {
        String advertisingId = "";
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                advertisingId = adInfo.getId();
            }
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        return advertisingId;
    }

    /**
     * Returns "UNKNOWN" when the permission is denied, and "unknown" when the call throws or
     * yields null, so callers can see either spelling.
     */
    public String getIMSI(Context context) {
        String subscriberId = null;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                subscriberId = "UNKNOWN";
                Log.d("getIMSI READ_PHONE_STATE Denied");
            } else {
                Log.d("getIMSI READ_PHONE_STATE Granted");
                subscriberId = telephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (subscriberId == null) {
            subscriberId = "unknown";
        }
        return subscriberId;
    }

    public String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        return intToIp(ipAddress);
    }

    public String getMACAddress(Context context) {

        WifiManager wifiMan = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddr = wifiInf.getMacAddress();
        return macAddr;
    }

    /**
     * WifiInfo holds the address low byte first, so the lowest byte is the first octet.
     */
    public String intToIp(int i) {

        return (i & 0xFF) + "." +
                (i >> 8 & 0xFF) + "." +
                (i >> 16 & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Formats the default display's getSize result as width|height, for example "1080|2340";
     * getSize can leave out system bar areas.
     */
    private String getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return outSize.x + "|" + outSize.y;
    }
    private String getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return String.valueOf(outSize.x) ;
    }
    private String getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return String.valueOf(outSize.y);
    }
    /**
     * Gson serializes a HashMap, so key order in the output is not fixed. getDeviceUUID may write
     * shared preferences on its first use.
     */
    public String getDeviceInfo(Context context) {

        Map<String, String> map = new HashMap<>();
        map.put("android_sdk_level", Build.VERSION.SDK_INT + "");
        map.put("android_version", Build.VERSION.RELEASE + "");
        map.put("device_id", getDeviceUUID(context));
        map.put("imei", "");
        map.put("ip_addr", getLocalIpAddress(context));
        map.put("jh_channel", CoreConfig.getInstance(context).getVelvonexChannel());
        map.put("sdk_version", SdkInfo.newInstance().getSdkVersion());
        return new Gson().toJson(map);
    }
    public String getDeviceInfoNew(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("screen_size", getScreenSize(context));
        map.put("device_id", getDeviceUUID(context));
        map.put("device_name", getDeviceName());
        map.put("imsi", getIMSI(context));
        map.put("imei", "");
        map.put("system_version", Build.VERSION.SDK_INT+"|"+Build.VERSION.RELEASE);
        map.put("sdk_version", SdkInfo.newInstance().getSdkVersion());
        map.put("package_name", ApkInfo.getApkPackageName(context));
        return new Gson().toJson(map);
    }
    /**
     * A JSONException stops filling partway through, and the partially filled object is still
     * returned.
     */
    public JSONObject getDeviceInfoNewAgain(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("system_version", Build.VERSION.SDK_INT+"|"+Build.VERSION.RELEASE);
            object.put("device_id",getDeviceUUID(context));
            object.put("application_version",ApkInfo.getVersionCode(context)+"");
            object.put("imei","");
            object.put("screen_size",getScreenSize(context));
            object.put("application_name",ApkInfo.getApkName(context));
            object.put("sdk_version",SdkInfo.newInstance().getSdkVersion());
            object.put("device_name",getDeviceName());
            object.put("from","android");
            object.put("imsi",getIMSI(context));
            object.put("package_name",ApkInfo.getApkPackageName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * If the fetch thread has not finished, ADID is null, and JSONObject.put with a null value
     * removes the key, so early calls omit android_adv_id. net_type is always the number 0, not a
     * string.
     */
    public JSONObject getDeviceInfoV2(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", getDeviceUUID(context));
            object.put("screen_height",getScreenHeight(context));
            object.put("screen_width",getScreenWidth(context));
            object.put("ios_idfa","");
            object.put("android_imei","");
            object.put("android_adv_id",ADID);
            object.put("android_id",getAndroidId(context));
            object.put("device_name",getDeviceName());
            object.put("os_ver",Build.VERSION.SDK_INT+ "|" + Build.VERSION.RELEASE);
            object.put("sdk_ver",SdkInfo.newInstance().getSdkVersion());
            object.put("package_name",ApkInfo.getApkPackageName(context));
            object.put("os_type","android");
            object.put("net_type",0);
            object.put("user_agent","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
