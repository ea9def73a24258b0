/*
 * Supplies one shared dialog listener with no fields. Its clicks go to the static
 * WorkoutPlayerActivity.onDialogStayClicked, so no activity instance is needed.
 */
package com.tellalio.android.argus.workoutplan;

import android.content.DialogInterface;

/* Stateless dialog button listener; a single shared instance is handed out. */
final class DialogStayClickListener implements DialogInterface.OnClickListener {
    /**
     * Created eagerly when the class loads; getInstance returns this same object every time.
     */
    private static final DialogStayClickListener instance = new DialogStayClickListener();

    private DialogStayClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        WorkoutPlayerActivity.onDialogStayClicked(dialogInterface, which);
    }
}
