package com.tellalio.android.argus.workoutplan;

/**
 * Runs RepTask's onRepsDone with no arguments. It keeps the task instance itself, so the call
 * sees the task's state at run time.
 */
final class RepsDoneRunnable implements Runnable {
    private final WorkoutPlayerActivity.RepTask task;

    private RepsDoneRunnable(WorkoutPlayerActivity.RepTask repTask) {
        this.task = repTask;
    }

    private static Runnable newInstance(WorkoutPlayerActivity.RepTask repTask) {
        return new RepsDoneRunnable(repTask);
    }

    public static Runnable create(WorkoutPlayerActivity.RepTask repTask) {
        return new RepsDoneRunnable(repTask);
    }

    @Override
    public void run() {
        this.task.onRepsDone();
    }
}
