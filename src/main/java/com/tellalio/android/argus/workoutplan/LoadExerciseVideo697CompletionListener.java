package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

/* Forwards exercise video completion to the activity. */
final class LoadExerciseVideo697CompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Held strongly while the player keeps this listener registered.
     */
    private final WorkoutPlayerActivity activity;

    private LoadExerciseVideo697CompletionListener(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static MediaPlayer.OnCompletionListener get$Lambda(WorkoutPlayerActivity workoutPlayerActivity) {
        return new LoadExerciseVideo697CompletionListener(workoutPlayerActivity);
    }

    public static MediaPlayer.OnCompletionListener lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity) {
        // Builds a new listener on every call.
        return new LoadExerciseVideo697CompletionListener(workoutPlayerActivity);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Passes the finished player through; a player set to loop does not report completion.
        this.activity._lambda$loadExerciseVideo$697(mediaPlayer);
    }
}
