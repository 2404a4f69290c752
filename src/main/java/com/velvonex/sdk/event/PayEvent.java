package com.velvonex.sdk.event;

import java.util.Collections;
import java.util.Map;

/**
 * Web pay page event id to EventObservable code. The code names no page event id (the pay result
 * posts its -1 directly), so the map is empty.
 */
public class PayEvent {
    public static Map<String, Integer> map = Collections.emptyMap();
}
