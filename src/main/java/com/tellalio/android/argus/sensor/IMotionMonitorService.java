package com.tellalio.android.argus.sensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of MotionMonitorService: the recording's state (a MotionMonitorService.State
 * ordinal) and its controls.
 */
public interface IMotionMonitorService extends IInterface {

    int getState() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void stop() throws RemoteException;

    /**
     * The service side; the service runs in the app's process, so clients get it back as is.
     */
    abstract class Stub extends Binder implements IMotionMonitorService {

        private static final String DESCRIPTOR = "com.tellalio.android.argus.sensor.IMotionMonitorService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMotionMonitorService asInterface(IBinder binder) {
            return binder == null ? null : (IMotionMonitorService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
