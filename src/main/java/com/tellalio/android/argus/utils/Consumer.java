package com.tellalio.android.argus.utils;

/**
 * Takes a value.
 */
public interface Consumer<T> {
    /** Takes anything and does nothing: the callback of no one. */
    @SuppressWarnings("rawtypes")
    Consumer NULL = value -> {
    };

    void consume(T value);
}
