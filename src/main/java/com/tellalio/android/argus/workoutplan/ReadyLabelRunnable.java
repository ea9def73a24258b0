package com.tellalio.android.argus.workoutplan;

/**
 * Puts an already formatted mm:ss countdown string into the rest label on the UI thread.
 */
final /* synthetic */ class ReadyLabelRunnable implements Runnable {
    private final ReadyCountdownTask arg$1;
    private final String arg$2;

    private ReadyLabelRunnable(ReadyCountdownTask task, String text) {
        this.arg$1 = task;
        this.arg$2 = text;
    }

    private static Runnable get$Lambda(ReadyCountdownTask task, String text) {
        return new ReadyLabelRunnable(task, text);
    }

    public static Runnable lambdaFactory$(ReadyCountdownTask task, String text) {
        return new ReadyLabelRunnable(task, text);
    }

    @Override
    public void run() {
        this.arg$1.updateRestLabel(this.arg$2);
    }
}
