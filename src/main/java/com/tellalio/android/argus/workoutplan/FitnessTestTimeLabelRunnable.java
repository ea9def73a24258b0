package com.tellalio.android.argus.workoutplan;

/**
 * Posted to the UI thread by the elapsed-time task. It carries minutes and seconds already split,
 * so the label update only formats them.
 */
final class FitnessTestTimeLabelRunnable implements Runnable {
    private final FitnessTestClockTask task;
    private final int minutes;
    private final int seconds;

    private FitnessTestTimeLabelRunnable(FitnessTestClockTask task, int minutes, int seconds) {
        this.task = task;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    private static Runnable newInstance(FitnessTestClockTask task, int minutes, int seconds) {
        return new FitnessTestTimeLabelRunnable(task, minutes, seconds);
    }

    public static Runnable create(FitnessTestClockTask task, int minutes, int seconds) {
        return new FitnessTestTimeLabelRunnable(task, minutes, seconds);
    }

    @Override
    public void run() {
        this.task.updateTimeLabel(this.minutes, this.seconds);
    }
}
