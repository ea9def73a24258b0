/*
 * Turns a held touch into repeated steps. On down the step runs at once, and after 400 ms the
 * repeat runnable starts posting itself every 100 ms on the main looper. On up or cancel the
 * repeat is removed and the finish action runs.
 */
package com.tellalio.android.sleeptime.util;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press and hold: one step on touch, then repeated steps while the finger stays down; on release
 * the finish action runs once.
 */
public class OnTouchEventEmitter implements View.OnTouchListener {
    private static final long FIRST_REPEAT_MILLIS = 400;
    private static final long REPEAT_MILLIS = 100;

    private final Runnable mOnStep;
    private final Runnable mOnFinish;
    private final Handler mHandler;

    private final Runnable mRepeat = new Runnable() {
        @Override
        public void run() {
            mOnStep.run();
            // Reposts itself, so stepping goes on until removeCallbacks runs on release.
            mHandler.postDelayed(this, REPEAT_MILLIS);
        }
    };

    public OnTouchEventEmitter(Runnable onStep, Runnable onFinish, Context context) {
        mOnStep = onStep;
        mOnFinish = onFinish;
        mHandler = new Handler(context.getMainLooper());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mOnStep.run();
                mHandler.postDelayed(mRepeat, FIRST_REPEAT_MILLIS);
                // Returning true consumes the down event, so the view keeps receiving the up or
                // cancel that stops the repeat.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mRepeat);
                mOnFinish.run();
                return true;
            default:
                return true;
        }
    }
}
