/*
 * Wraps the activity's startProgram in a Runnable so it can be run later. create returns a new
 * instance bound to the given activity each time.
 */
package com.tellalio.android.argus.workoutplan;

/* Runs the activity's deferred initialize step. */
final class StartProgramRunnable implements Runnable {
    private final WorkoutPlayerActivity activity;

    private StartProgramRunnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new StartProgramRunnable(workoutPlayerActivity);
    }

    public static Runnable create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new StartProgramRunnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // This call is the only work done on run, so when it happens depends entirely on who runs
        // it.
        this.activity.startProgram();
    }
}
