package com.tellalio.android.argus.workoutplan;

/**
 * Runs UpdateTask's _lambda$run$702 with no arguments. It keeps the task instance itself, so the
 * call sees the task's state at run time.
 */
final /* synthetic */ class WorkoutPlayerActivity$UpdateTask$$Lambda$1 implements Runnable {
    private final WorkoutPlayerActivity.UpdateTask arg$1;

    private WorkoutPlayerActivity$UpdateTask$$Lambda$1(WorkoutPlayerActivity.UpdateTask updateTask) {
        this.arg$1 = updateTask;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity.UpdateTask updateTask) {
        return new WorkoutPlayerActivity$UpdateTask$$Lambda$1(updateTask);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity.UpdateTask updateTask) {
        return new WorkoutPlayerActivity$UpdateTask$$Lambda$1(updateTask);
    }

    @Override
    public void run() {
        this.arg$1._lambda$run$702();
    }
}
