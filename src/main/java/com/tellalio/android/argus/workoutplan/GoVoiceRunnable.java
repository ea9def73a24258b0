package com.tellalio.android.argus.workoutplan;

/* Runs one of the activity's deferred rest countdown steps. */
final class GoVoiceRunnable implements Runnable {
    /**
     * Kept strongly, so a pending post keeps the activity reachable until it runs.
     */
    private final WorkoutPlayerActivity activity;

    private GoVoiceRunnable(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static Runnable newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new GoVoiceRunnable(workoutPlayerActivity);
    }

    public static Runnable create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new GoVoiceRunnable(workoutPlayerActivity);
    }

    @Override
    public void run() {
        // Differs from RestNumberVoiceRunnable only in the activity method it calls.
        this.activity.playGoVoice();
    }
}
