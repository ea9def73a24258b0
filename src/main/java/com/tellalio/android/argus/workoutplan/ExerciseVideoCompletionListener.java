/*
 * Relays a MediaPlayer's end-of-playback callback to the activity's onExerciseVideoCompleted,
 * passing along the player that finished.
 */
package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

/* Forwards exercise video completion to the activity. */
final class ExerciseVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private final WorkoutPlayerActivity activity;

    private ExerciseVideoCompletionListener(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static MediaPlayer.OnCompletionListener newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new ExerciseVideoCompletionListener(workoutPlayerActivity);
    }

    public static MediaPlayer.OnCompletionListener create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new ExerciseVideoCompletionListener(workoutPlayerActivity);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // MediaPlayer calls this on completion; all handling is in the activity method, and this
        // listener holds only the activity reference.
        this.activity.onExerciseVideoCompleted(mediaPlayer);
    }
}
