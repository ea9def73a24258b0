package com.tellalio.android.sleeptime.algorithm;

/**
 * Turns a night's raw movement record into an even chart and counts the sleep phases in it.
 */
public class SleepTimeDataProcessor {
    /** Each normalized point sums the movement of five minutes. */
    static final long INTERVAL_MILLIS = 5 * 60 * 1000;
    /** Normalized movement from here up is light sleep; below it, deep sleep. */
    static final float LIGHT_THRESHOLD = 0.4f;
    /** Normalized movement from here up is awake. */
    static final float WAKE_THRESHOLD = 0.9f;

    /**
     * Sums the raw points between start and end (both included) into consecutive five-minute
     * intervals from start, and scales the sums so that the most restless interval is 1. A night
     * with no movement gives all zeros. Each result point is timestamped at its interval's start.
     */
    public SleepTimeDataPoint[] normalize(long start, long end, SleepTimeDataPoint[] rawPoints) {
        final int count = (int) Math.max(1, (end - start + INTERVAL_MILLIS - 1) / INTERVAL_MILLIS);
        final float[] sums = new float[count];
        for (SleepTimeDataPoint point : rawPoints) {
            final long offset = point.getTimestamp() - start;
            if (offset >= 0 && point.getTimestamp() <= end) {
                sums[(int) Math.min(count - 1, offset / INTERVAL_MILLIS)] += point.getValue();
            }
        }

        float max = 0f;
        for (float sum : sums) {
            max = Math.max(max, sum);
        }

        final SleepTimeDataPoint[] normalized = new SleepTimeDataPoint[count];
        for (int i = 0; i < count; i++) {
            normalized[i] = new SleepTimeDataPoint(start + i * INTERVAL_MILLIS, max > 0f ? sums[i] / max : 0f);
        }
        return normalized;
    }

    /**
     * Each normalized point lasts until the next one (the last until end), clipped to start..end,
     * and counts as awake, light or deep sleep by its value.
     */
    public SleepTimePhases countSleepTimePhases(long start, long end, SleepTimeDataPoint[] normalizedPoints) {
        long deep = 0;
        long light = 0;
        long awake = 0;
        for (int i = 0; i < normalizedPoints.length; i++) {
            final long from = Math.max(start, normalizedPoints[i].getTimestamp());
            final long to = i + 1 < normalizedPoints.length ? Math.min(end, normalizedPoints[i + 1].getTimestamp()) : end;
            final long duration = Math.max(0, to - from);
            final float value = normalizedPoints[i].getValue();
            if (value >= WAKE_THRESHOLD) {
                awake += duration;
            } else if (value >= LIGHT_THRESHOLD) {
                light += duration;
            } else {
                deep += duration;
            }
        }
        return new SleepTimePhases(deep, light, awake, end - start);
    }
}
