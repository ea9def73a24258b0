package com.tellalio.android.argus.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread; {@link #cancel()} drops the ones still waiting.
 */
public class MainThreadExecutorService implements Executor {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable task) {
        mHandler.post(task);
    }

    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
