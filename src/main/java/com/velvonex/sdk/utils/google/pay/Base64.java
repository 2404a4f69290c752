package com.velvonex.sdk.utils.google.pay;

/**
 * Standard Base64 (with padding, no line breaks) for the billing developer payload.
 */
public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
