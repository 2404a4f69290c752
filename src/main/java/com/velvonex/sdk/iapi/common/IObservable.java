package com.velvonex.sdk.iapi.common;

/**
 * Marks the source that hands events to an IObserver.
 */
public interface IObservable {
}
