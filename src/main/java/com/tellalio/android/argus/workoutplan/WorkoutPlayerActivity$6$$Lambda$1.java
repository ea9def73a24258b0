package com.tellalio.android.argus.workoutplan;

/**
 * Posted once the ready countdown has run out, so the first exercise is loaded on the UI thread.
 */
final /* synthetic */ class WorkoutPlayerActivity$6$$Lambda$1 implements Runnable {
    private final WorkoutPlayerActivity$6 arg$1;

    private WorkoutPlayerActivity$6$$Lambda$1(WorkoutPlayerActivity$6 task) {
        this.arg$1 = task;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity$6 task) {
        return new WorkoutPlayerActivity$6$$Lambda$1(task);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity$6 task) {
        return new WorkoutPlayerActivity$6$$Lambda$1(task);
    }

    @Override
    public void run() {
        this.arg$1.loadFirstExercise693();
    }
}
