package com.samsung.android.sdk;

/**
 * Stand-in for the Samsung Mobile SDK (not served): the device has no Samsung framework.
 */
public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
