package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Click listener that passes both captured layouts, in the order given to create, and then
 * the clicked view to onPauseResumeClicked. The layouts are fixed when the listener is built, not
 * looked up at click time.
 */
final class PauseResumeClickListener implements View.OnClickListener {
    private final WorkoutPlayerActivity activity;
    private final RelativeLayout pauseLayout;
    private final RelativeLayout controls;

    private PauseResumeClickListener(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout, RelativeLayout relativeLayout2) {
        this.activity = workoutPlayerActivity;
        this.pauseLayout = relativeLayout;
        this.controls = relativeLayout2;
    }

    private static View.OnClickListener newInstance(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout, RelativeLayout relativeLayout2) {
        return new PauseResumeClickListener(workoutPlayerActivity, relativeLayout, relativeLayout2);
    }

    public static View.OnClickListener create(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout, RelativeLayout relativeLayout2) {
        return new PauseResumeClickListener(workoutPlayerActivity, relativeLayout, relativeLayout2);
    }

    @Override
    public void onClick(View view) {
        this.activity.onPauseResumeClicked(this.pauseLayout, this.controls, view);
    }
}
