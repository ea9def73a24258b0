package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Click listener that passes the one captured layout and then the clicked view to
 * onSkipRestClicked. The layout is bound when create runs, so swapping the activity's
 * layout later does not reach this listener.
 */
final class SkipRestClickListener implements View.OnClickListener {
    private final WorkoutPlayerActivity activity;
    private final RelativeLayout restLayout;

    private SkipRestClickListener(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        this.activity = workoutPlayerActivity;
        this.restLayout = relativeLayout;
    }

    private static View.OnClickListener newInstance(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        return new SkipRestClickListener(workoutPlayerActivity, relativeLayout);
    }

    public static View.OnClickListener create(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        return new SkipRestClickListener(workoutPlayerActivity, relativeLayout);
    }

    @Override
    public void onClick(View view) {
        this.activity.onSkipRestClicked(this.restLayout, view);
    }
}
