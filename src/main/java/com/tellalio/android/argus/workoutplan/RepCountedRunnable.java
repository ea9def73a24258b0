package com.tellalio.android.argus.workoutplan;

/**
 * Carries two ints fixed at creation and passes them in the same order to onRepCounted. Later
 * changes on the task do not alter these values.
 */
final class RepCountedRunnable implements Runnable {
    private final WorkoutPlayerActivity.RepTask task;
    private final int rep;
    private final int reps;

    private RepCountedRunnable(WorkoutPlayerActivity.RepTask repTask, int rep, int reps) {
        this.task = repTask;
        this.rep = rep;
        this.reps = reps;
    }

    private static Runnable newInstance(WorkoutPlayerActivity.RepTask repTask, int rep, int reps) {
        return new RepCountedRunnable(repTask, rep, reps);
    }

    public static Runnable create(WorkoutPlayerActivity.RepTask repTask, int rep, int reps) {
        return new RepCountedRunnable(repTask, rep, reps);
    }

    @Override
    public void run() {
        this.task.onRepCounted(this.rep, this.reps);
    }
}
