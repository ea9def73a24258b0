package com.tellalio.android.argus.utils;

/**
 * Callbacks of service bindings.
 */
public class ServiceBinderHelper {
    /** Told when a bound service goes away. */
    public interface OnServiceDisconnectedCallback {
        void onServiceDisconnected();
    }
}
