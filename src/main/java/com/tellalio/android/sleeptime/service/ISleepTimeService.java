package com.tellalio.android.sleeptime.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of {@link SleepTimeService}, written by hand in the form AIDL gives. The service
 * runs in the app's own process, so the binder is always the local {@link Stub}.
 */
public interface ISleepTimeService extends IInterface {
    /** The ordinal of the service's {@link SleepTimeService.State}. */
    int getState() throws RemoteException;

    /** Epoch of the next ring; 0 when idle. */
    long getAlarmTime() throws RemoteException;

    boolean isSnoozeEnabled() throws RemoteException;

    void snooze() throws RemoteException;

    /** Ends the night: the recorded movement becomes a sleep report check-in. */
    void stop() throws RemoteException;

    abstract class Stub extends Binder implements ISleepTimeService {
        private static final String DESCRIPTOR = "com.tellalio.android.sleeptime.service.ISleepTimeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder. */
        public static ISleepTimeService asInterface(IBinder binder) {
            return binder == null ? null : (ISleepTimeService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
