package com.velvonex.sdk.iapi.common;

import com.velvonex.sdk.observer.EventMessage;

/**
 * Receives the SDK's events (message.what is a Constants.EventCode value).
 */
public interface IObserver {

    void update(IObservable observable, EventMessage message);
}
