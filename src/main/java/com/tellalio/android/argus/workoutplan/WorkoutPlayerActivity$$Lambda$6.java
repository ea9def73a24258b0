package com.tellalio.android.argus.workoutplan;

import android.view.View;

/**
 * Click listener that forwards only the clicked view to _lambda$onCreate$677. It holds the
 * activity, so the activity stays reachable while a view keeps this listener.
 */
final /* synthetic */ class WorkoutPlayerActivity$$Lambda$6 implements View.OnClickListener {
    private final WorkoutPlayerActivity arg$1;

    private WorkoutPlayerActivity$$Lambda$6(WorkoutPlayerActivity workoutPlayerActivity) {
        this.arg$1 = workoutPlayerActivity;
    }

    private static View.OnClickListener get$Lambda(WorkoutPlayerActivity workoutPlayerActivity) {
        return new WorkoutPlayerActivity$$Lambda$6(workoutPlayerActivity);
    }

    public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity workoutPlayerActivity) {
        return new WorkoutPlayerActivity$$Lambda$6(workoutPlayerActivity);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$onCreate$677(view);
    }
}
