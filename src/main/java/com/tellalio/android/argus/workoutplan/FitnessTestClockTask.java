package com.tellalio.android.argus.workoutplan;

import java.util.TimerTask;

class FitnessTestClockTask extends TimerTask {
    final WorkoutPlayerActivity activity;

    FitnessTestClockTask(WorkoutPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.mIsPaused) {
            this.activity.mWorkoutTimerCount++;
            // Integer division already floors here. For example, 125 ticks give min 2 and sec 5,
            // shown as 02:05; %02d pads but never truncates.
            int min = (int) Math.floor(this.activity.mWorkoutTimerCount / 60);
            int sec = this.activity.mWorkoutTimerCount - (min * 60);
            // TimerTask runs off the UI thread, so the label change is posted.
            this.activity.runOnUiThread(FitnessTestTimeLabelRunnable.create(this, min, sec));
        }
    }

    final void updateTimeLabel(int min, int sec) {
        this.activity.mLblTime.setText(String.format("%02d:%02d", min, sec));
        this.activity.mLblTotalTime.setText(this.activity.mLblTime.getText());
    }
}
