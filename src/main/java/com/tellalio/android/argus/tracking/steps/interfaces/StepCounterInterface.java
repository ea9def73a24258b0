package com.tellalio.android.argus.tracking.steps.interfaces;

/**
 * A source of the user's step count (the phone's pedometer or Google Fit).
 */
public interface StepCounterInterface {
    void start(OnStepCounterInterfaceChangedListener listener);

    void stop();

    /** Reads the count once now and reports it. */
    void forceTrigger();

    String getName();
}
