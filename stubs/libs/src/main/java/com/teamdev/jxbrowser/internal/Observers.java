// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
// The event observers of one engine, browser or navigation, by event type.
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.event.Observer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Observers {

    private final Map<Class<?>, List<Observer<?>>> mObservers = new ConcurrentHashMap<>();

    public <E> void add(Class<E> type, Observer<E> observer) {
        mObservers.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(observer);
    }

    public boolean has(Class<?> type) {
        List<Observer<?>> list = mObservers.get(type);
        return list != null && !list.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public <E> void fire(E event) {
        List<Observer<?>> list = mObservers.get(event.getClass());
        if (list != null) {
            for (Observer<?> observer : list) {
                ((Observer<E>) observer).on(event);
            }
        }
    }

    public void clear() {
        mObservers.clear();
    }
}
