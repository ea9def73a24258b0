package com.tellalio.android.argus.utils;

import android.os.Build;

/**
 * The device, as a support e-mail names it.
 */
public class DeviceInformation {
    private static final DeviceInformation sInstance = new DeviceInformation();

    public static DeviceInformation getInstance() {
        return sInstance;
    }

    /** Maker and product name, e.g. "samsung starlte". */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.DEVICE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
