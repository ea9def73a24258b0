package com.tellalio.android.argus.check_ins.sync;

import android.os.Binder;

/**
 * What a bound {@link CheckInsSyncService} hands its clients.
 */
public class CheckInsSyncServiceBinder extends Binder {

    private final CheckInsSyncService mService;

    CheckInsSyncServiceBinder(CheckInsSyncService service) {
        mService = service;
    }

    public CheckInsSyncService getService() {
        return mService;
    }
}
