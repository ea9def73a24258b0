/*
 * Turns a view click into a call on the activity's onFinishClicked. It carries a RelativeLayout
 * chosen when the listener was created, so the activity receives that layout alongside the clicked
 * view.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

/* Forwards a view click, together with a captured layout, to the activity. */
final class FinishClickListener implements View.OnClickListener {
    private final WorkoutPlayerActivity activity;
    private final RelativeLayout layout;

    private FinishClickListener(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        this.activity = workoutPlayerActivity;
        this.layout = relativeLayout;
    }

    private static View.OnClickListener newInstance(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        return new FinishClickListener(workoutPlayerActivity, relativeLayout);
    }

    public static View.OnClickListener create(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        return new FinishClickListener(workoutPlayerActivity, relativeLayout);
    }

    @Override
    public void onClick(View view) {
        // The captured layout is passed first, then the clicked view; both the layout and the
        // activity are fixed for the listener's lifetime.
        this.activity.onFinishClicked(this.layout, view);
    }
}
