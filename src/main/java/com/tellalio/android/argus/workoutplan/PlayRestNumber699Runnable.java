package com.tellalio.android.argus.workoutplan;

/* Runs one of the activity's deferred rest countdown steps. */
final class PlayRestNumber699Runnable implements Runnable {
    /**
     * Kept strongly, so a pending post keeps the activity reachable until it runs.
     */
    private final WorkoutPlayerActivity activity;

    private PlayRestNumber699Runnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity workoutPlayerActivity) {
        return new PlayRestNumber699Runnable(workoutPlayerActivity);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity) {
        return new PlayRestNumber699Runnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // Differs from PlayRestNumber700Runnable only in the activity method it calls.
        this.activity._lambda$playRestNumber$699();
    }
}
