package com.velvonex.sdk.logic;

import com.velvonex.sdk.iapi.pay.IPay;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay flag to IPay, one instance per flag. A flag with no registration gets the default (-999).
 */
public class PayFactory {
    public static final int DEFAULT_FLAG = -999;
    private static final Map<Integer, Class<? extends IPay>> classes = new HashMap<>();
    private static final Map<Integer, IPay> instances = new HashMap<>();

    /**
     * Registering a flag again drops the instance kept for it.
     */
    public static void registerPay(int iPayFlag, Class<? extends IPay> clazz) {
        classes.put(iPayFlag, clazz);
        instances.remove(iPayFlag);
    }

    public static IPay getIpayInstance(int iPayFlag) {
        int flag = classes.containsKey(iPayFlag) ? iPayFlag : DEFAULT_FLAG;
        IPay iPay = instances.get(flag);
        if (iPay == null) {
            Class<? extends IPay> clazz = classes.get(flag);
            try {
                iPay = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            instances.put(flag, iPay);
        }
        return iPay;
    }
}
