/*
 * Lets observers subscribe with a looper and be notified on that looper's thread. Each observer is
 * kept in a concurrent map next to a Handler; notifyObservers walks the map and either calls an
 * observer directly or posts the call to its handler.
 */
package com.tellalio.android.argus.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An observable that calls each observer on the looper it was added with (or on the notifying
 * thread when it gave none).
 */
public class LooperAwareObservable<T> {
    private final Map<Observer<T>, Handler> mObservers = new ConcurrentHashMap<>();
    /**
     * Marker handler for observers added without a looper; it is compared by identity and is never
     * posted to.
     */
    private static final Handler NO_LOOPER = new Handler(Looper.getMainLooper());

    public void addObserver(Observer<T> observer, @Nullable Looper looper) {
        mObservers.put(observer, looper == null ? NO_LOOPER : new Handler(looper));
    }

    public void deleteObserver(Observer<T> observer) {
        mObservers.remove(observer);
    }

    public void notifyObservers(final T data) {
        for (final Map.Entry<Observer<T>, Handler> entry : mObservers.entrySet()) {
            Handler handler = entry.getValue();
            // A direct call also happens when the notifying thread already runs the observer's
            // looper, so the update arrives at once rather than one message later.
            if (handler == NO_LOOPER || handler.getLooper() == Looper.myLooper()) {
                entry.getKey().update(this, data);
            } else {
                handler.post(() -> {
                    // An observer deleted between the post and its delivery is skipped.
                    if (mObservers.containsKey(entry.getKey())) {
                        entry.getKey().update(this, data);
                    }
                });
            }
        }
    }
}
