/*
 * Turns a dialog button press into a call on WorkoutPlayerActivity.onDialogQuitClicked, passing
 * the dialog and the button code through unchanged. Each instance is bound to the one activity
 * given when it was created.
 */
package com.tellalio.android.argus.workoutplan;

import android.content.DialogInterface;

/* Forwards a dialog button click to the activity. */
final class DialogQuitClickListener implements DialogInterface.OnClickListener {
    private final WorkoutPlayerActivity activity;

    private DialogQuitClickListener(WorkoutPlayerActivity workoutPlayerActivity) {
        this.activity = workoutPlayerActivity;
    }

    private static DialogInterface.OnClickListener newInstance(WorkoutPlayerActivity workoutPlayerActivity) {
        return new DialogQuitClickListener(workoutPlayerActivity);
    }

    public static DialogInterface.OnClickListener create(WorkoutPlayerActivity workoutPlayerActivity) {
        return new DialogQuitClickListener(workoutPlayerActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The which value is the button or item code Android supplies, forwarded without any
        // check.
        this.activity.onDialogQuitClicked(dialogInterface, which);
    }
}
