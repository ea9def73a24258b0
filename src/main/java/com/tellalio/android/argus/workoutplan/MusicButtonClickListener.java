/*
 * Turns a click into a call on the activity's onMusicButtonClicked, carrying two RelativeLayouts
 * captured when the listener was created. The pair is fixed for the listener's lifetime, so one
 * listener always reports the same two layouts.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

/* Forwards a music bar click, together with two captured layouts, to the activity. */
final class MusicButtonClickListener implements View.OnClickListener {
    private final WorkoutPlayerActivity activity;
    private final RelativeLayout firstLayout;
    private final RelativeLayout secondLayout;

    private MusicButtonClickListener(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout, RelativeLayout relativeLayout2) {
        this.activity = workoutPlayerActivity;
        this.firstLayout = relativeLayout;
        this.secondLayout = relativeLayout2;
    }

    private static View.OnClickListener newInstance(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout, RelativeLayout relativeLayout2) {
        return new MusicButtonClickListener(workoutPlayerActivity, relativeLayout, relativeLayout2);
    }

    public static View.OnClickListener create(WorkoutPlayerActivity workoutPlayerActivity, RelativeLayout relativeLayout, RelativeLayout relativeLayout2) {
        return new MusicButtonClickListener(workoutPlayerActivity, relativeLayout, relativeLayout2);
    }

    @Override
    public void onClick(View view) {
        // Order matters: the first layout given to create is passed first, the second layout
        // second, and the clicked view last. Swapping the arguments at create would swap them
        // here.
        this.activity.onMusicButtonClicked(this.firstLayout, this.secondLayout, view);
    }
}
