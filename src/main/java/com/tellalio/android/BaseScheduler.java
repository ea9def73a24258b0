package com.tellalio.android;

import io.reactivex.Scheduler;

/**
 * The schedulers a presenter works on, so tests can hand in their own.
 */
public interface BaseScheduler {
    Scheduler backgroundThread();

    Scheduler mainThread();
}
