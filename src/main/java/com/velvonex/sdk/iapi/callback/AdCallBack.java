package com.velvonex.sdk.iapi.callback;

/**
 * Per the doc, code 0 means success and 1 means failure. t carries the message.
 */
public interface AdCallBack<T>{

    /**
     * int 0成功， 1失败
     * @param code code
     * @param t msg
     */
    void onFinished(int code, T t);

}
