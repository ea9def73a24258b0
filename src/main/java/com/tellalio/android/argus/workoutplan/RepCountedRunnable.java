package com.tellalio.android.argus.workoutplan;

/**
 * Carries two ints fixed at creation and passes them in the same order to onRepCounted. Later
 * changes on the task do not alter these values.
 */
final /* synthetic */ class RepCountedRunnable implements Runnable {
    private final WorkoutPlayerActivity.RepTask arg$1;
    private final int arg$2;
    private final int arg$3;

    private RepCountedRunnable(WorkoutPlayerActivity.RepTask repTask, int first, int second) {
        this.arg$1 = repTask;
        this.arg$2 = first;
        this.arg$3 = second;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity.RepTask repTask, int first, int second) {
        return new RepCountedRunnable(repTask, first, second);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity.RepTask repTask, int first, int second) {
        return new RepCountedRunnable(repTask, first, second);
    }

    @Override
    public void run() {
        this.arg$1.onRepCounted(this.arg$2, this.arg$3);
    }
}
