package com.tellalio.android.sleeptime.algorithm;

/**
 * One point of a night's movement record: when it was taken and how much the phone moved. Read
 * by Jackson from a stored report ({"timestamp": ..., "value": ...}).
 */
public class SleepTimeDataPoint {
    private long timestamp;
    private float value;

    /** For Jackson. */
    public SleepTimeDataPoint() {
    }

    public SleepTimeDataPoint(long timestamp, float value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    /** Epoch in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public float getValue() {
        return value;
    }
}
