package com.tellalio.android.argus.workoutplan;

/**
 * Puts an already formatted mm:ss countdown string into the rest label on the UI thread.
 */
final /* synthetic */ class WorkoutPlayerActivity$6$$Lambda$2 implements Runnable {
    private final WorkoutPlayerActivity$6 arg$1;
    private final String arg$2;

    private WorkoutPlayerActivity$6$$Lambda$2(WorkoutPlayerActivity$6 task, String text) {
        this.arg$1 = task;
        this.arg$2 = text;
    }

    private static Runnable get$Lambda(WorkoutPlayerActivity$6 task, String text) {
        return new WorkoutPlayerActivity$6$$Lambda$2(task, text);
    }

    public static Runnable lambdaFactory$(WorkoutPlayerActivity$6 task, String text) {
        return new WorkoutPlayerActivity$6$$Lambda$2(task, text);
    }

    @Override
    public void run() {
        this.arg$1.updateRestLabel694(this.arg$2);
    }
}
