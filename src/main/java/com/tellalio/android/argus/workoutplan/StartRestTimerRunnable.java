/*
 * Wraps the activity's startRestTimer in a Runnable so the rest timer can be started later. The
 * activity given to create is its only state.
 */
package com.tellalio.android.argus.workoutplan;

/* Runs the activity's deferred rest step. */
final class StartRestTimerRunnable implements Runnable {
    private final WorkoutPlayerActivity activity;

    private StartRestTimerRunnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new StartRestTimerRunnable(workoutPlayerActivity);
    }

    public static Runnable create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new StartRestTimerRunnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // The call takes no arguments, so everything it needs must already be held by the
        // activity.
        this.activity.startRestTimer();
    }
}
