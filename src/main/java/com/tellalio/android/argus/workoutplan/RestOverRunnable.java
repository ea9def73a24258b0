package com.tellalio.android.argus.workoutplan;

/**
 * Runs UpdateTask's onRestOver with no arguments. It keeps the task instance itself, so the
 * call sees the task's state at run time.
 */
final class RestOverRunnable implements Runnable {
    private final WorkoutPlayerActivity.UpdateTask task;

    private RestOverRunnable(WorkoutPlayerActivity.UpdateTask updateTask) {
        this.task = updateTask;
    }

    private static Runnable newInstance(WorkoutPlayerActivity.UpdateTask updateTask) {
        return new RestOverRunnable(updateTask);
    }

    public static Runnable create(WorkoutPlayerActivity.UpdateTask updateTask) {
        return new RestOverRunnable(updateTask);
    }

    @Override
    public void run() {
        this.task.onRestOver();
    }
}
