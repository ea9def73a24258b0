package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Click listener that passes the one captured layout and then the clicked view to
 * onSkipRestClicked. The layout is bound when lambdaFactory$ runs, so swapping the activity's
 * layout later does not reach this listener.
 */
final /* synthetic */ class SkipRestClickListener implements View.OnClickListener {
    private final WorkoutPlayerActivity arg$1;
    private final RelativeLayout arg$2;

    private SkipRestClickListener(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        this.arg$1 = workoutPlayerActivity;
        this.arg$2 = relativeLayout;
    }

    private static View.OnClickListener get$Lambda(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        return new SkipRestClickListener(workoutPlayerActivity, relativeLayout);
    }

    public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        return new SkipRestClickListener(workoutPlayerActivity, relativeLayout);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onSkipRestClicked(this.arg$2, view);
    }
}
