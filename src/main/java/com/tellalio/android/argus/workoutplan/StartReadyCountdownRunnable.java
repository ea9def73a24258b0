/*
 * Wraps the activity's startReadyCountdown in a Runnable bound at creation to one activity, so the
 * countdown start can be deferred.
 */
package com.tellalio.android.argus.workoutplan;

/* Runs a deferred step nested inside another of the activity's callbacks. */
final class StartReadyCountdownRunnable implements Runnable {
    private final WorkoutPlayerActivity activity;

    private StartReadyCountdownRunnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new StartReadyCountdownRunnable(workoutPlayerActivity);
    }

    public static Runnable create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new StartReadyCountdownRunnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // run makes just this call; whether it fires once or repeatedly depends on how the
        // runnable is scheduled.
        this.activity.startReadyCountdown();
    }
}
