package com.velvonex.sdk.event;

import java.util.Collections;
import java.util.Map;

/**
 * Web pay page event id to EventObservable code. No page event id is mapped; the pay result posts
 * -1 directly.
 */
public class PayEvent {
    public static Map<String, Integer> map = Collections.emptyMap();
}
