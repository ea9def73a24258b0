package com.tellalio.android.argus.check_ins.sync;

import android.content.Intent;

import com.tellalio.android.BackendServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs {@link CheckInsSyncService} in tests: Robolectric only records startService, so the
 * recorded intents are handed to one service here, and {@link #await()} waits for its queued work.
 */
public class CheckInsServiceRunner {
    public final CheckInsSyncService service = Robolectric.buildService(CheckInsSyncService.class).create().get();
    private int mStartId;

    public CheckInsServiceRunner start(Intent intent) {
        service.onStartCommand(intent, 0, ++mStartId);
        return this;
    }

    /** Starts the service with each intent the app started it with so far, then waits. */
    public CheckInsServiceRunner runStartedIntents() throws InterruptedException {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (CheckInsSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                start(intent);
            }
        }
        return await();
    }

    /** Waits until the work queued so far is done (the service works in order on one thread). */
    public CheckInsServiceRunner await() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        service.queryForLatestActivityPrioritiesAsynchronously(result -> done.set(true));
        BackendServerRule.waitForMainThread(done::get);
        return this;
    }

    public static CheckInsDatabase database() {
        return CheckInsDatabase.getInstance(RuntimeEnvironment.getApplication());
    }
}
