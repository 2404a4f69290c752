package com.velvonex.sdk.observer;

/**
 * An event code and its payload, handed to the observers of ObserverManager or EventObservable.
 */
public class EventMessage {
    public int what;
    public Object obj;

    public EventMessage() {
    }

    public EventMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
