package com.tellalio.android.argus.workoutplan;

/**
 * Posted to the UI thread by the elapsed-time task. It carries minutes and seconds already split,
 * so the label update only formats them.
 */
final /* synthetic */ class FitnessTestTimeLabelRunnable implements Runnable {
    private final FitnessTestClockTask arg$1;
    private final int arg$2;
    private final int arg$3;

    private FitnessTestTimeLabelRunnable(FitnessTestClockTask task, int minutes, int seconds) {
        this.arg$1 = task;
        this.arg$2 = minutes;
        this.arg$3 = seconds;
    }

    private static Runnable get$Lambda(FitnessTestClockTask task, int minutes, int seconds) {
        return new FitnessTestTimeLabelRunnable(task, minutes, seconds);
    }

    public static Runnable lambdaFactory$(FitnessTestClockTask task, int minutes, int seconds) {
        return new FitnessTestTimeLabelRunnable(task, minutes, seconds);
    }

    @Override
    public void run() {
        this.arg$1.updateTimeLabel(this.arg$2, this.arg$3);
    }
}
