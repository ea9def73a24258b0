package com.tellalio.android.argus.workoutplan;

import java.util.TimerTask;

class ReadyCountdownTask extends TimerTask {
    final /* synthetic */ WorkoutPlayerActivity this$0;

    ReadyCountdownTask(WorkoutPlayerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        if (!this.this$0.mIsPaused) {
            // At zero both timers are cancelled and nulled before the first exercise is loaded, so
            // no further ticks of this task follow.
            if (this.this$0.mReadyCount <= 0) {
                this.this$0.mCountTimer.cancel();
                this.this$0.countDownReady.cancel();
                this.this$0.countDownReady = null;
                this.this$0.mReadyCount = 0;
                this.this$0.mCountTimer = null;
                this.this$0.runOnUiThread(LoadFirstExerciseRunnable.lambdaFactory$(this));
            }
            int min = (int) Math.floor(this.this$0.mReadyCount / 60);
            // The label shows the count before this tick's decrement. For example, 65 shows 01:05
            // and the next tick shows 01:04.
            String readyCount = String.format("%02d:%02d", new Object[]{Integer.valueOf(min), Integer.valueOf(this.this$0.mReadyCount - (min * 60))});
            this.this$0.runOnUiThread(ReadyLabelRunnable.lambdaFactory$(this, readyCount));
            this.this$0.mReadyCount--;
        }
    }

    final void loadFirstExercise() {
        this.this$0.loadExerciseAtIndex(0);
    }

    final void updateRestLabel(String readyCount) {
        this.this$0.mRestLabel.setText(readyCount);
    }
}
