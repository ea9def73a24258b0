package com.tellalio.android.argus.workoutplan;

/**
 * Carries two ints fixed at creation and passes them in the same order to onRestTick. Later
 * changes on the task do not alter these two values.
 */
final /* synthetic */ class RestTickRunnable implements Runnable {
    private final WorkoutPlayerActivity.UpdateTask arg$1;
    private final int arg$2;
    private final int arg$3;

    private RestTickRunnable(WorkoutPlayerActivity.UpdateTask updateTask, int first, int second) {
        this.arg$1 = updateTask;
        this.arg$2 = first;
        this.arg$3 = second;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity.UpdateTask updateTask, int first, int second) {
        return new RestTickRunnable(updateTask, first, second);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity.UpdateTask updateTask, int first, int second) {
        return new RestTickRunnable(updateTask, first, second);
    }

    @Override
    public void run() {
        this.arg$1.onRestTick(this.arg$2, this.arg$3);
    }
}
