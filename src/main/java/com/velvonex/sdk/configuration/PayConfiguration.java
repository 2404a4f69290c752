/*
 * init maps PayFactory.DEFAULT_FLAG to the GooglePlayPay class; getInstance keeps one stateless
 * instance.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

import com.velvonex.sdk.framework.business.pay.GooglePlayPay;
import com.velvonex.sdk.logic.PayFactory;

/**
 * Registers the pay entries: the default flag -999 is Google Play.
 */
public class PayConfiguration {
    private static PayConfiguration instance;

    public static PayConfiguration getInstance() {
        if (instance == null) {
            instance = new PayConfiguration();
        }
        return instance;
    }

    /**
     * The context is not read, and no pay object is made here, only the class mapping.
     */
    public void init(Context context) {
        PayFactory.registerPay(PayFactory.DEFAULT_FLAG, GooglePlayPay.class);
    }
}
