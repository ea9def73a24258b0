/*
 * Relays a MediaPlayer's prepared callback to the activity's onFitnessTestVideoPrepared, passing a
 * list captured at creation together with the ready player.
 */
package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

import java.util.ArrayList;

/* Forwards fitness test media player preparation, together with a captured list, to the activity. */
final class FitnessTestVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    private final WorkoutPlayerActivity activity;
    private final ArrayList list;

    private FitnessTestVideoPreparedListener(WorkoutPlayerActivity workoutPlayerActivity, ArrayList arrayList) {
        this.activity = workoutPlayerActivity;
        // Stored by reference, so the list the activity receives is the caller's own object,
        // including any later edits.
        this.list = arrayList;
    }

    private static MediaPlayer.OnPreparedListener newInstance(WorkoutPlayerActivity workoutPlayerActivity, ArrayList arrayList) {
        return new FitnessTestVideoPreparedListener(workoutPlayerActivity, arrayList);
    }

    public static MediaPlayer.OnPreparedListener create(WorkoutPlayerActivity workoutPlayerActivity, ArrayList arrayList) {
        return new FitnessTestVideoPreparedListener(workoutPlayerActivity, arrayList);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Same shape as ExerciseVideoPreparedListener, but routed to the fitness test handler.
        this.activity.onFitnessTestVideoPrepared(this.list, mediaPlayer);
    }
}
