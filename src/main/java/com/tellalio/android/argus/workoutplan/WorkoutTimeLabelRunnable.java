/*
 * Holds a WorkoutClockTask and a minutes and seconds pair fixed at creation, and when run hands
 * that pair, in that order, to the task's updateTimeLabel.
 */
package com.tellalio.android.argus.workoutplan;

final class WorkoutTimeLabelRunnable implements Runnable {
    private final WorkoutClockTask task;
    private final int minutes;
    private final int seconds;

    private WorkoutTimeLabelRunnable(WorkoutClockTask task, int minutes, int seconds) {
        this.task = task;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    private static Runnable newInstance(WorkoutClockTask task, int minutes, int seconds) {
        return new WorkoutTimeLabelRunnable(task, minutes, seconds);
    }

    public static Runnable create(WorkoutClockTask task, int minutes, int seconds) {
        return new WorkoutTimeLabelRunnable(task, minutes, seconds);
    }

    @Override
    public void run() {
        // Passes the values captured at creation rather than reading them now, so a later tick on
        // the task does not change what this run passes.
        this.task.updateTimeLabel(this.minutes, this.seconds);
    }
}
