/*
 * Holds a ReadyCountdownTask and a string fixed at creation, and when run passes that string to
 * the task's updateRestLabel.
 */
package com.tellalio.android.argus.workoutplan;

final class ReadyLabelRunnable implements Runnable {
    private final ReadyCountdownTask task;
    private final String text;

    private ReadyLabelRunnable(ReadyCountdownTask task, String text) {
        this.task = task;
        this.text = text;
    }

    private static Runnable newInstance(ReadyCountdownTask task, String text) {
        return new ReadyLabelRunnable(task, text);
    }

    public static Runnable create(ReadyCountdownTask task, String text) {
        return new ReadyLabelRunnable(task, text);
    }

    @Override
    public void run() {
        // The text is final, so a later change on the task does not alter what is passed.
        this.task.updateRestLabel(this.text);
    }
}
