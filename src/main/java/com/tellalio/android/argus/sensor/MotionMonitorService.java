/*
 * Times one activity recording. onStartCommand starts the clock only from IDLE and only when an
 * ActivityDefinition extra is present. The binder's pause, resume and stop move the state between
 * RECORDING, PAUSED, STOPPING and IDLE, adding each recorded stretch to mRecordedMillis. stop
 * turns that total into minutes on a CheckIn, hands it to CheckInsSyncService as an insert, and
 * stops the service.
 */
package com.tellalio.android.argus.sensor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;

/**
 * Records one activity (started with extra "ACTIVITY DEFINITION") until it is stopped, then stores
 * it as a check-in whose value is the recorded time in minutes. Bound to read and drive its state.
 */
public class MotionMonitorService extends Service {

    public enum State {
        IDLE, RECORDING, PAUSED, STOPPING
    }

    private State mState = State.IDLE;
    private ActivityDefinition mActivityDefinition;
    /**
     * The elapsedRealtime of the last start or resume; it only counts while RECORDING.
     */
    private long mResumedAt;
    /**
     * The time recorded before the current RECORDING stretch; pause adds the open stretch to it.
     */
    private long mRecordedMillis;

    private final IMotionMonitorService.Stub mBinder = new IMotionMonitorService.Stub() {
        @Override
        public int getState() {
            return mState.ordinal();
        }

        @Override
        public void pause() {
            if (mState == State.RECORDING) {
                // Example: resumed at 10000 ms and paused at 70000 ms, this adds 60000 ms.
                mRecordedMillis += SystemClock.elapsedRealtime() - mResumedAt;
                mState = State.PAUSED;
            }
        }

        @Override
        public void resume() {
            if (mState == State.PAUSED) {
                mResumedAt = SystemClock.elapsedRealtime();
                mState = State.RECORDING;
            }
        }

        @Override
        public void stop() {
            if (mState == State.RECORDING || mState == State.PAUSED) {
                // When recording, pause closes the open stretch; when already paused it does
                // nothing, so the total is complete either way.
                pause();
                mState = State.STOPPING;
                CheckIn checkIn = new CheckIn(mActivityDefinition.getType(), mActivityDefinition.getSubtype());
                // Milliseconds become minutes: 90000 ms gives 1.5.
                checkIn.setValue(mRecordedMillis / 60000.0);
                Intent syncServiceIntent = new Intent(MotionMonitorService.this, CheckInsSyncService.class);
                syncServiceIntent.putExtra("ACTION TYPE", "INSERT");
                syncServiceIntent.putExtra("CHECK IN", checkIn);
                startService(syncServiceIntent);
                mState = State.IDLE;
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ActivityDefinition activityDefinition = intent != null ? intent.getParcelableExtra("ACTIVITY DEFINITION") : null;
        // A second start while a recording runs is ignored, which keeps the running timer and its
        // definition.
        if (mState == State.IDLE && activityDefinition != null) {
            mActivityDefinition = activityDefinition;
            mRecordedMillis = 0;
            mResumedAt = SystemClock.elapsedRealtime();
            mState = State.RECORDING;
        }
        // The system does not restart the service with a null intent after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
