package com.tellalio.android.argus.workoutplan;

/* Runs the activity's deferred fitness test initialization step. */
final class InitializeFitnessTest692Runnable implements Runnable {
    /**
     * Kept strongly, so a pending post of this runnable keeps the activity reachable until it
     * runs.
     */
    private final WorkoutPlayerActivity activity;

    private InitializeFitnessTest692Runnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity workoutPlayerActivity) {
        return new InitializeFitnessTest692Runnable(workoutPlayerActivity);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity) {
        return new InitializeFitnessTest692Runnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // Takes no arguments; any state needed is read from the activity at run time.
        this.activity._lambda$initializeFitnessTest$692();
    }
}
