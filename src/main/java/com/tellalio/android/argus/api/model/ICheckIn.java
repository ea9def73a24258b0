package com.tellalio.android.argus.api.model;

import android.support.annotation.Nullable;

/**
 * One logged measurement or activity (heart rate, water, food, sleep report ...), as the app reads it.
 */
public interface ICheckIn {
    /** Epoch milliseconds of the check-in. */
    long getTimeStamp();

    /** The "value" field (bpm for heart rate, glasses for water ...), 0 when it has none. */
    double getValue();

    @Nullable
    String getNote();

    /** The server's id; null until the check-in has been synced. */
    @Nullable
    String getId();

    String getType();

    @Nullable
    String getSubtype();

    /** Any field by its JSON name ("value", "timezone" in hours ...), null when absent. */
    @Nullable
    Object get(String name);

    /** Whole days since the epoch of the timestamp, in the device's time zone. */
    long countTimestampInDays();
}
