package com.tellalio.android.argus.workoutplan;

/**
 * Posted to the UI thread by the elapsed-time task. It carries minutes and seconds already split,
 * so the label update only formats them.
 */
final /* synthetic */ class WorkoutPlayerActivity$7$$Lambda$1 implements Runnable {
    private final WorkoutPlayerActivity$7 arg$1;
    private final int arg$2;
    private final int arg$3;

    private WorkoutPlayerActivity$7$$Lambda$1(WorkoutPlayerActivity$7 task, int minutes, int seconds) {
        this.arg$1 = task;
        this.arg$2 = minutes;
        this.arg$3 = seconds;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity$7 task, int minutes, int seconds) {
        return new WorkoutPlayerActivity$7$$Lambda$1(task, minutes, seconds);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity$7 task, int minutes, int seconds) {
        return new WorkoutPlayerActivity$7$$Lambda$1(task, minutes, seconds);
    }

    @Override
    public void run() {
        this.arg$1.updateTimeLabel695(this.arg$2, this.arg$3);
    }
}
