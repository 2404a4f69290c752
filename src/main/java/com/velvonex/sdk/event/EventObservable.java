package com.velvonex.sdk.event;

import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.observer.EventMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' event bus (account and pay screen events). It is separate from ObserverManager:
 * its codes overlap the analytics codes with other meanings, so the analytics observers are not
 * on it. It starts with no observers.
 */
public class EventObservable implements IObservable {
    private static EventObservable instance;
    private final List<IObserver> observers = new ArrayList<>();

    public static EventObservable getInstance() {
        if (instance == null) {
            instance = new EventObservable();
        }
        return instance;
    }

    public void addObserver(IObserver observer) {
        observers.add(observer);
    }

    public void notifyObservers(EventMessage message) {
        for (IObserver observer : observers) {
            observer.update(this, message);
        }
    }
}
