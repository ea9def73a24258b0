package com.tellalio.android.argus.workoutplan;

/**
 * Runs MyTask's _lambda$run$706 with no arguments. It keeps the task instance itself, so the call
 * sees the task's state at run time.
 */
final /* synthetic */ class WorkoutPlayerActivity$MyTask$$Lambda$1 implements Runnable {
    private final WorkoutPlayerActivity.MyTask arg$1;

    private WorkoutPlayerActivity$MyTask$$Lambda$1(WorkoutPlayerActivity.MyTask myTask) {
        this.arg$1 = myTask;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity.MyTask myTask) {
        return new WorkoutPlayerActivity$MyTask$$Lambda$1(myTask);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity.MyTask myTask) {
        return new WorkoutPlayerActivity$MyTask$$Lambda$1(myTask);
    }

    @Override
    public void run() {
        this.arg$1._lambda$run$706();
    }
}
