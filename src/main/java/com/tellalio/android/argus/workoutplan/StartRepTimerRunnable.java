package com.tellalio.android.argus.workoutplan;

/* Runs the activity's deferred rep initialization step. */
final class StartRepTimerRunnable implements Runnable {
    /**
     * Kept strongly, so a pending post of this runnable keeps the activity reachable until it
     * runs.
     */
    private final WorkoutPlayerActivity activity;

    private StartRepTimerRunnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new StartRepTimerRunnable(workoutPlayerActivity);
    }

    public static Runnable create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new StartRepTimerRunnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // Runs once "go" has been said; the activity then starts the rep clock.
        this.activity.startRepTimer();
    }
}
