package com.tellalio.android.argus.workoutplan;

/**
 * Runs UpdateTask's onRestOver with no arguments. It keeps the task instance itself, so the
 * call sees the task's state at run time.
 */
final /* synthetic */ class RestOverRunnable implements Runnable {
    private final WorkoutPlayerActivity.UpdateTask task;

    private RestOverRunnable(WorkoutPlayerActivity.UpdateTask updateTask) {
        this.task = updateTask;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity.UpdateTask updateTask) {
        return new RestOverRunnable(updateTask);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity.UpdateTask updateTask) {
        return new RestOverRunnable(updateTask);
    }

    @Override
    public void run() {
        this.task.onRestOver();
    }
}
