package com.velvonex.sdk.event;

import java.util.Collections;
import java.util.Map;

/**
 * Web pay page event id to EventObservable code: the only pay code is -1, the pay result.
 */
public class PayEvent {
    public static Map<String, Integer> map = Collections.singletonMap("pay_result", -1);
}
