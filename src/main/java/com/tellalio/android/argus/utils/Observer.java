package com.tellalio.android.argus.utils;

/**
 * Receives the values a {@link LooperAwareObservable} publishes.
 */
public interface Observer<T> {
    void update(LooperAwareObservable<T> observable, T data);
}
