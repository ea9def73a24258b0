package com.tellalio.android.argus.workoutplan;

/* Runs the activity's deferred set initialization step. */
final class PlayInitializeSet705Runnable implements Runnable {
    /**
     * Kept strongly, so a pending post of this runnable keeps the activity reachable until it
     * runs.
     */
    private final WorkoutPlayerActivity activity;

    private PlayInitializeSet705Runnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity workoutPlayerActivity) {
        return new PlayInitializeSet705Runnable(workoutPlayerActivity);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity) {
        return new PlayInitializeSet705Runnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // The activity method's name is spelled playInitalizeSet; match it exactly when renaming
        // either side.
        this.activity._lambda$playInitalizeSet$705();
    }
}
