package com.tellalio.android.argus.workoutplan;

/* Runs one of the activity's deferred rest countdown steps. */
final class RestNumberVoiceRunnable implements Runnable {
    /**
     * Kept strongly, so a pending post keeps the activity reachable until it runs.
     */
    private final WorkoutPlayerActivity activity;

    private RestNumberVoiceRunnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new RestNumberVoiceRunnable(workoutPlayerActivity);
    }

    public static Runnable create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new RestNumberVoiceRunnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // Differs from GoVoiceRunnable only in the activity method it calls.
        this.activity.playRestNumberVoice();
    }
}
