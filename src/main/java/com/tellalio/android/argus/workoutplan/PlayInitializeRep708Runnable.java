package com.tellalio.android.argus.workoutplan;

/* Runs the activity's deferred rep initialization step. */
final class PlayInitializeRep708Runnable implements Runnable {
    /**
     * Kept strongly, so a pending post of this runnable keeps the activity reachable until it
     * runs.
     */
    private final WorkoutPlayerActivity activity;

    private PlayInitializeRep708Runnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity workoutPlayerActivity) {
        return new PlayInitializeRep708Runnable(workoutPlayerActivity);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity) {
        return new PlayInitializeRep708Runnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // The activity method's name is spelled playInitalizeRep; match it exactly when renaming
        // either side.
        this.activity._lambda$playInitalizeRep$708();
    }
}
