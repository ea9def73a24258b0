/*
 * Packages a call to the activity's onExerciseSecondElapsed with a list captured at creation, so
 * the step can be posted and run later.
 */
package com.tellalio.android.argus.workoutplan;

import java.util.ArrayList;

/* Runs the activity's time observer step with a captured list. */
final class ExerciseSecondElapsedRunnable implements Runnable {
    private final WorkoutPlayerActivity activity;
    private final ArrayList list;

    private ExerciseSecondElapsedRunnable(WorkoutPlayerActivity workoutPlayerActivity, ArrayList arrayList) {
        this.activity = workoutPlayerActivity;
        // The reference is stored, not copied, so every run passes the same list object and sees
        // any changes made to it after creation.
        this.list = arrayList;
    }

    private static Runnable newInstance(WorkoutPlayerActivity workoutPlayerActivity, ArrayList arrayList) {
        return new ExerciseSecondElapsedRunnable(workoutPlayerActivity, arrayList);
    }

    public static Runnable create(WorkoutPlayerActivity workoutPlayerActivity, ArrayList arrayList) {
        return new ExerciseSecondElapsedRunnable(workoutPlayerActivity, arrayList);
    }

    @Override
    public void run() {
        this.activity.onExerciseSecondElapsed(this.list);
    }
}
