/*
 * Wraps one ReadyCountdownTask so that running the wrapper calls the task's loadFirstExercise,
 * letting that load be handed anywhere a Runnable is taken.
 */
package com.tellalio.android.argus.workoutplan;

final class LoadFirstExerciseRunnable implements Runnable {
    private final ReadyCountdownTask task;

    private LoadFirstExerciseRunnable(ReadyCountdownTask task) {
        this.task = task;
    }

    private static Runnable newInstance(ReadyCountdownTask task) {
        return new LoadFirstExerciseRunnable(task);
    }

    /**
     * Each call returns a new wrapper around the given task.
     */
    public static Runnable create(ReadyCountdownTask task) {
        return new LoadFirstExerciseRunnable(task);
    }

    @Override
    public void run() {
        this.task.loadFirstExercise();
    }
}
