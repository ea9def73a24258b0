package com.tellalio.android.argus.tracking.steps.interfaces;

/**
 * Receives the step counts a {@link StepCounterInterface} reads.
 */
public interface OnStepCounterInterfaceChangedListener {
    void onStepCounterInterfaceChanged(StepCounterInterface counter, long timeMillis, long steps);
}
