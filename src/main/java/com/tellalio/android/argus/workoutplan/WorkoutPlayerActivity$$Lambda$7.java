package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Click listener that passes the one captured layout and then the clicked view to
 * _lambda$onCreate$678. The layout is bound when lambdaFactory$ runs, so swapping the activity's
 * layout later does not reach this listener.
 */
final /* synthetic */ class WorkoutPlayerActivity$$Lambda$7 implements View.OnClickListener {
    private final WorkoutPlayerActivity arg$1;
    private final RelativeLayout arg$2;

    private WorkoutPlayerActivity$$Lambda$7(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        this.arg$1 = workoutPlayerActivity;
        this.arg$2 = relativeLayout;
    }

    private static View.OnClickListener get$Lambda(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        return new WorkoutPlayerActivity$$Lambda$7(workoutPlayerActivity, relativeLayout);
    }

    public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout) {
        return new WorkoutPlayerActivity$$Lambda$7(workoutPlayerActivity, relativeLayout);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$onCreate$678(this.arg$2, view);
    }
}
