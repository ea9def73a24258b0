package com.tellalio.android.sleeptime.algorithm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Rules of the phase computation: five-minute sums scaled to the most restless one, then deep,
 * light and awake by the 0.4 and 0.9 thresholds.
 */
public class SleepTimeDataProcessorTest {
    private static final long MIN = 60 * 1000;
    private final SleepTimeDataProcessor mProcessor = new SleepTimeDataProcessor();

    @Test
    public void normalizeSumsIntervalsScalesToTheMostRestlessAndIgnoresPointsOutside() {
        SleepTimeDataPoint[] normalized = mProcessor.normalize(0, 20 * MIN, new SleepTimeDataPoint[]{
                new SleepTimeDataPoint(-MIN, 9f),        // before start: ignored
                new SleepTimeDataPoint(MIN, 1f),
                new SleepTimeDataPoint(2 * MIN, 1f),     // same interval as the one before: 2
                new SleepTimeDataPoint(6 * MIN, 4f),     // most restless interval: 1
                new SleepTimeDataPoint(20 * MIN, 1f),    // at end: goes to the last interval
                new SleepTimeDataPoint(21 * MIN, 9f)});  // after end: ignored
        assertEquals(4, normalized.length);
        assertEquals(0.5f, normalized[0].getValue(), 1e-6);
        assertEquals(1f, normalized[1].getValue(), 1e-6);
        assertEquals(0f, normalized[2].getValue(), 1e-6);
        assertEquals(0.25f, normalized[3].getValue(), 1e-6);
        assertEquals(15 * MIN, normalized[3].getTimestamp());

        // no movement at all: zeros, not a division by zero
        assertEquals(0f, mProcessor.normalize(0, 5 * MIN, new SleepTimeDataPoint[0])[0].getValue(), 0);
    }

    @Test
    public void phasesFollowTheThresholdsAndLastUntilTheNextPoint() {
        SleepTimePhases phases = mProcessor.countSleepTimePhases(0, 60 * MIN, new SleepTimeDataPoint[]{
                new SleepTimeDataPoint(0, 0.39f),          // deep for 10 min
                new SleepTimeDataPoint(10 * MIN, 0.4f),    // light for 20 min
                new SleepTimeDataPoint(30 * MIN, 0.9f),    // awake for 15 min
                new SleepTimeDataPoint(45 * MIN, 0f)});    // deep until the end: 15 min
        assertEquals(25 * 60, phases.getDeepDuration());
        assertEquals(20 * 60, phases.getLightDuration());
        assertEquals(15 * 60, phases.getAwakeDuration());
        assertEquals(100f * 25 / 60, phases.getDeepPercentage(), 1e-3);
        assertEquals(100f * 20 / 60, phases.getLightPercentage(), 1e-3);
        assertEquals(75f, phases.getEfficiency(), 1e-3);
    }

    @Test
    public void efficiencyCountsTheWholeTimeInBedWhileRecordedPercentagesDoNot() {
        // recording starts half an hour after going to bed; points before start are clipped
        SleepTimePhases phases = mProcessor.countSleepTimePhases(0, 60 * MIN, new SleepTimeDataPoint[]{
                new SleepTimeDataPoint(30 * MIN, 0.1f)});
        assertEquals(100f, phases.getDeepPercentage(), 1e-3);
        assertEquals(50f, phases.getEfficiency(), 1e-3);
        assertEquals(0f, mProcessor.countSleepTimePhases(0, 0, new SleepTimeDataPoint[0]).getEfficiency(), 0);
    }
}
