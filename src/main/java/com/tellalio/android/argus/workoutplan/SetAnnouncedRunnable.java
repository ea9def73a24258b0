package com.tellalio.android.argus.workoutplan;

/* Runs the activity's deferred set initialization step. */
final class SetAnnouncedRunnable implements Runnable {
    /**
     * Kept strongly, so a pending post of this runnable keeps the activity reachable until it
     * runs.
     */
    private final WorkoutPlayerActivity activity;

    private SetAnnouncedRunnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new SetAnnouncedRunnable(workoutPlayerActivity);
    }

    public static Runnable create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new SetAnnouncedRunnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // Runs once "set" has been said; the activity then starts the set's reps.
        this.activity.onSetAnnounced();
    }
}
