package com.tellalio.android.argus.utils;

import android.os.Build;

/**
 * The name and model of this device, as support reports give them.
 */
public class DeviceInformation {

    private static final DeviceInformation sInstance = new DeviceInformation();

    public static DeviceInformation getInstance() {
        return sInstance;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.DEVICE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
