package com.tellalio.android.argus.workoutplan;

/**
 * Posted to the UI thread by the elapsed-time task. It carries minutes and seconds already split,
 * so the label update only formats them.
 */
final /* synthetic */ class WorkoutTimeLabelRunnable implements Runnable {
    private final WorkoutClockTask arg$1;
    private final int arg$2;
    private final int arg$3;

    private WorkoutTimeLabelRunnable(WorkoutClockTask task, int minutes, int seconds) {
        this.arg$1 = task;
        this.arg$2 = minutes;
        this.arg$3 = seconds;
    }

    private static Runnable get$Lambda(WorkoutClockTask task, int minutes, int seconds) {
        return new WorkoutTimeLabelRunnable(task, minutes, seconds);
    }

    public static Runnable lambdaFactory$(WorkoutClockTask task, int minutes, int seconds) {
        return new WorkoutTimeLabelRunnable(task, minutes, seconds);
    }

    @Override
    public void run() {
        this.arg$1.updateTimeLabel(this.arg$2, this.arg$3);
    }
}
