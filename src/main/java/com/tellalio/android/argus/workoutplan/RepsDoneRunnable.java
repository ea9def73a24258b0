package com.tellalio.android.argus.workoutplan;

/**
 * Runs RepTask's onRepsDone with no arguments. It keeps the task instance itself, so the call
 * sees the task's state at run time.
 */
final /* synthetic */ class RepsDoneRunnable implements Runnable {
    private final WorkoutPlayerActivity.RepTask arg$1;

    private RepsDoneRunnable(WorkoutPlayerActivity.RepTask repTask) {
        this.arg$1 = repTask;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity.RepTask repTask) {
        return new RepsDoneRunnable(repTask);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity.RepTask repTask) {
        return new RepsDoneRunnable(repTask);
    }

    @Override
    public void run() {
        this.arg$1.onRepsDone();
    }
}
