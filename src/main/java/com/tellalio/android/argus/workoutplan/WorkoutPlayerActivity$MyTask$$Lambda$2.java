package com.tellalio.android.argus.workoutplan;

/**
 * Carries two ints fixed at creation and passes them in the same order to _lambda$run$707. Later
 * changes on the task do not alter these values.
 */
final /* synthetic */ class WorkoutPlayerActivity$MyTask$$Lambda$2 implements Runnable {
    private final WorkoutPlayerActivity.MyTask arg$1;
    private final int arg$2;
    private final int arg$3;

    private WorkoutPlayerActivity$MyTask$$Lambda$2(WorkoutPlayerActivity.MyTask myTask, int first, int second) {
        this.arg$1 = myTask;
        this.arg$2 = first;
        this.arg$3 = second;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity.MyTask myTask, int first, int second) {
        return new WorkoutPlayerActivity$MyTask$$Lambda$2(myTask, first, second);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity.MyTask myTask, int first, int second) {
        return new WorkoutPlayerActivity$MyTask$$Lambda$2(myTask, first, second);
    }

    @Override
    public void run() {
        this.arg$1._lambda$run$707(this.arg$2, this.arg$3);
    }
}
