package com.tellalio.android.argus.workoutplan;

import android.view.View;

/**
 * Click listener that forwards only the clicked view to onPreviousClicked. It holds the
 * activity, so the activity stays reachable while a view keeps this listener.
 */
final class PreviousClickListener implements View.OnClickListener {
    private final WorkoutPlayerActivity activity;

    private PreviousClickListener(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static View.OnClickListener newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new PreviousClickListener(workoutPlayerActivity);
    }

    public static View.OnClickListener create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new PreviousClickListener(workoutPlayerActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onPreviousClicked(view);
    }
}
