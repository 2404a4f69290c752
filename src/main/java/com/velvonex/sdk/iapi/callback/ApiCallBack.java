package com.velvonex.sdk.iapi.callback;

/**
 * Answer of an SDK call; code is one of Constants.StatusCode.
 */
public interface ApiCallBack<T> {

    void onFinished(int code, T data);
}
