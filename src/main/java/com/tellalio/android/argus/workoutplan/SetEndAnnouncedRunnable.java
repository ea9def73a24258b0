/*
 * Wraps the activity's onSetEndAnnounced in a Runnable so it can be run later by whatever it is
 * handed to. run makes that single call.
 */
package com.tellalio.android.argus.workoutplan;

/* Runs the activity's deferred set end step. */
final class SetEndAnnouncedRunnable implements Runnable {
    private final WorkoutPlayerActivity activity;

    private SetEndAnnouncedRunnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new SetEndAnnouncedRunnable(workoutPlayerActivity);
    }

    public static Runnable create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new SetEndAnnouncedRunnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // Nothing is checked before the call, and the runnable forwards again each time it is run.
        this.activity.onSetEndAnnounced();
    }
}
