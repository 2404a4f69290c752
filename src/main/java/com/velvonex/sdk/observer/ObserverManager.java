package com.velvonex.sdk.observer;

import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics bus: every message goes to the AppsFlyer, Facebook, GameAnalytics and SDK
 * statistics observers, in that order. An observer's exception reaches the caller.
 */
public class ObserverManager implements IObservable {
    private static ObserverManager instance;
    private final List<IObserver> observers = new ArrayList<>();

    private ObserverManager() {
        observers.add(new AppsFlyerObserver());
        observers.add(new FacebookEventObserver());
        observers.add(new GameAnalyticsObserver());
        observers.add(new VelvonexStatisticsObserver());
    }

    public static ObserverManager getInstance() {
        if (instance == null) {
            instance = new ObserverManager();
        }
        return instance;
    }

    public void notifyObservers(EventMessage message) {
        for (IObserver observer : observers) {
            observer.update(this, message);
        }
    }
}
