package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

/* Forwards media player completion to the activity. */
final class New686CompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Strong reference: while the player keeps this listener registered, the activity stays
     * reachable.
     */
    private final WorkoutPlayerActivity activity;

    private New686CompletionListener(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static MediaPlayer.OnCompletionListener get$Lambda(WorkoutPlayerActivity workoutPlayerActivity) {
        return new New686CompletionListener(workoutPlayerActivity);
    }

    public static MediaPlayer.OnCompletionListener lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity) {
        // Builds a new instance on every call; nothing is cached or shared.
        return new New686CompletionListener(workoutPlayerActivity);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Passes the finished player through unchanged.
        this.activity._lambda$new$686(mediaPlayer);
    }
}
