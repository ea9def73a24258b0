package com.tellalio.android.argus.workoutplan;

/* Runs one of the activity's deferred rest countdown steps. */
final class PlayRestNumber700Runnable implements Runnable {
    /**
     * Kept strongly, so a pending post keeps the activity reachable until it runs.
     */
    private final WorkoutPlayerActivity activity;

    private PlayRestNumber700Runnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity workoutPlayerActivity) {
        return new PlayRestNumber700Runnable(workoutPlayerActivity);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity) {
        return new PlayRestNumber700Runnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // Differs from PlayRestNumber699Runnable only in the activity method it calls.
        this.activity._lambda$playRestNumber$700();
    }
}
