package com.tellalio.android.argus.workoutplan;

import android.content.DialogInterface;

/* Stateless dialog button listener; a single shared instance is handed out. */
final class ShowDialog714ClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so one instance can serve every dialog.
     */
    private static final ShowDialog714ClickListener instance = new ShowDialog714ClickListener();

    private ShowDialog714ClickListener() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Static call: no activity reference is held here, so it never keeps one reachable.
        WorkoutPlayerActivity._lambda$showDialog$714(dialogInterface, which);
    }
}
