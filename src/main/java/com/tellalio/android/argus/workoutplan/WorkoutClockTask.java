package com.tellalio.android.argus.workoutplan;

import java.util.TimerTask;

class WorkoutClockTask extends TimerTask {
    final /* synthetic */ WorkoutPlayerActivity this$0;

    WorkoutClockTask(WorkoutPlayerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        if (!this.this$0.mIsPaused) {
            this.this$0.mWorkoutTimerCount++;
            // Integer division already floors here. For example, 125 ticks give min 2 and sec 5,
            // shown as 02:05; %02d pads but never truncates.
            int min = (int) Math.floor(this.this$0.mWorkoutTimerCount / 60);
            int sec = this.this$0.mWorkoutTimerCount - (min * 60);
            // TimerTask runs off the UI thread, so the label change is posted.
            this.this$0.runOnUiThread(WorkoutTimeLabelRunnable.lambdaFactory$(this, min, sec));
        }
    }

    final void updateTimeLabel(int min, int sec) {
        this.this$0.mLblTime.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(min), Integer.valueOf(sec)}));
        this.this$0.mLblTime2.setText(this.this$0.mLblTime.getText());
    }
}
