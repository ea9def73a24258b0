/*
 * Relays a MediaPlayer's end-of-playback callback to the activity's onVoiceCompleted with the
 * player that finished, so the activity can react when a clip ends.
 */
package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

/* Forwards media player completion to the activity. */
final class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
    private final WorkoutPlayerActivity activity;

    private VoiceCompletionListener(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static MediaPlayer.OnCompletionListener newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new VoiceCompletionListener(workoutPlayerActivity);
    }

    public static MediaPlayer.OnCompletionListener create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new VoiceCompletionListener(workoutPlayerActivity);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // MediaPlayer invokes this when playback completes, and the finished player is passed
        // through unchanged.
        this.activity.onVoiceCompleted(mediaPlayer);
    }
}
