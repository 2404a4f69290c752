/** Stand-in for the X5 browser engine's ValueCallback (not the real library). */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
