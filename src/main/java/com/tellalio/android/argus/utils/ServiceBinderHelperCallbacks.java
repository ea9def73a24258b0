package com.tellalio.android.argus.utils;

/**
 * Holds the no-op handler invoked when the service disconnects.
 */
public class ServiceBinderHelperCallbacks {
    /**
     * Has an empty body, so a disconnect triggers no action here.
     */
    static void handleServiceDisconnected() {
    }
}
