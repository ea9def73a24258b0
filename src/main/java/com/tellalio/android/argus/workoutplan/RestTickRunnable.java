package com.tellalio.android.argus.workoutplan;

/**
 * Carries two ints fixed at creation and passes them in the same order to onRestTick. Later
 * changes on the task do not alter these two values.
 */
final class RestTickRunnable implements Runnable {
    private final WorkoutPlayerActivity.UpdateTask task;
    private final int minutes;
    private final int seconds;

    private RestTickRunnable(WorkoutPlayerActivity.UpdateTask updateTask, int minutes, int seconds) {
        this.task = updateTask;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    private static Runnable newInstance(WorkoutPlayerActivity.UpdateTask updateTask, int minutes, int seconds) {
        return new RestTickRunnable(updateTask, minutes, seconds);
    }

    public static Runnable create(WorkoutPlayerActivity.UpdateTask updateTask, int minutes, int seconds) {
        return new RestTickRunnable(updateTask, minutes, seconds);
    }

    @Override
    public void run() {
        this.task.onRestTick(this.minutes, this.seconds);
    }
}
