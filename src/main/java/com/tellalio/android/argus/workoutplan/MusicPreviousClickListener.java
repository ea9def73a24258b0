/*
 * Turns a view click into a call on the activity's onMusicPreviousClicked, passing the clicked
 * view. The activity fixed at creation is the only state it holds.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;

/* Forwards a view click to the activity. */
final class MusicPreviousClickListener implements View.OnClickListener {
    private final WorkoutPlayerActivity activity;

    private MusicPreviousClickListener(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static View.OnClickListener newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new MusicPreviousClickListener(workoutPlayerActivity);
    }

    public static View.OnClickListener create(WorkoutPlayerActivity workoutPlayerActivity) {
        // Builds a new listener on every call rather than reusing one.
        return new MusicPreviousClickListener(workoutPlayerActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onMusicPreviousClicked(view);
    }
}
