/*
 * Counts the ready period down once per timer tick, skipping ticks while paused, and posts the
 * remaining time as mm:ss text to the UI thread; at zero it stops the timer and posts a load of
 * exercise 0.
 */
package com.tellalio.android.argus.workoutplan;

import java.util.TimerTask;

class ReadyCountdownTask extends TimerTask {
    final WorkoutPlayerActivity activity;

    ReadyCountdownTask(WorkoutPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.mIsPaused) {
            // At zero this cancels the timer and the task and clears both fields so no later tick
            // runs, but this tick still goes on to post 00:00.
            if (this.activity.mReadyCount <= 0) {
                this.activity.mCountTimer.cancel();
                this.activity.countDownReady.cancel();
                this.activity.countDownReady = null;
                this.activity.mReadyCount = 0;
                this.activity.mCountTimer = null;
                this.activity.runOnUiThread(LoadFirstExerciseRunnable.create(this));
            }
            // Example: mReadyCount 75 gives min 1 and the text 01:15.
            int min = (int) Math.floor(this.activity.mReadyCount / 60);
            String readyCount = String.format("%02d:%02d", min, this.activity.mReadyCount - (min * 60));
            this.activity.runOnUiThread(ReadyLabelRunnable.create(this, readyCount));
            this.activity.mReadyCount--;
        }
    }

    final void loadFirstExercise() {
        this.activity.loadExerciseAtIndex(0);
    }

    final void updateRestLabel(String readyCount) {
        this.activity.mRestLabel.setText(readyCount);
    }
}
