package com.tellalio.android.argus.api.model;

/**
 * How the sleep alarm snoozes: on its own at the chosen duration, or only when the user asks.
 */
public enum SnoozeType {
    AUTOMATIC, MANUAL
}
