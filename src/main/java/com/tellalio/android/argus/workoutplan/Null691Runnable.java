package com.tellalio.android.argus.workoutplan;

/* Runs a deferred step nested inside another of the activity's callbacks. */
final class Null691Runnable implements Runnable {
    /**
     * Kept strongly, so a pending post of this runnable keeps the activity reachable until it
     * runs.
     */
    private final WorkoutPlayerActivity activity;

    private Null691Runnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity workoutPlayerActivity) {
        return new Null691Runnable(workoutPlayerActivity);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity) {
        return new Null691Runnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // Takes no arguments; any state needed is read from the activity at run time.
        this.activity._lambda$null$691();
    }
}
