package com.tellalio.android.sleeptime.algorithm;

/**
 * Time spent in deep sleep, light sleep and awake during one night. Durations are given in
 * seconds, percentages from 0 to 100.
 */
public class SleepTimePhases {
    private final long mDeepMillis;
    private final long mLightMillis;
    private final long mAwakeMillis;
    private final long mTimeInBedMillis;

    SleepTimePhases(long deepMillis, long lightMillis, long awakeMillis, long timeInBedMillis) {
        mDeepMillis = deepMillis;
        mLightMillis = lightMillis;
        mAwakeMillis = awakeMillis;
        mTimeInBedMillis = timeInBedMillis;
    }

    public long getDeepDuration() {
        return mDeepMillis / 1000;
    }

    public long getLightDuration() {
        return mLightMillis / 1000;
    }

    public long getAwakeDuration() {
        return mAwakeMillis / 1000;
    }

    /** Share of the recorded time in deep sleep. */
    public float getDeepPercentage() {
        return percentage(mDeepMillis, mDeepMillis + mLightMillis + mAwakeMillis);
    }

    /** Share of the recorded time in light sleep. */
    public float getLightPercentage() {
        return percentage(mLightMillis, mDeepMillis + mLightMillis + mAwakeMillis);
    }

    /** Share of the whole time in bed (start to end) spent asleep, deep or light. */
    public float getEfficiency() {
        return percentage(mDeepMillis + mLightMillis, mTimeInBedMillis);
    }

    private static float percentage(long part, long whole) {
        return whole > 0 ? 100f * part / whole : 0f;
    }
}
