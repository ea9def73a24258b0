package com.tellalio.android.argus.utils;

import android.util.DisplayMetrics;

/**
 * Facts of the device.
 */
public class DeviceUtils {
    /** The screen's width in pixels when the device is held upright, whatever its orientation now. */
    public static int getDeviceWidthPortait() {
        DisplayMetrics metrics = ApplicationContextProvider.getApplicationContext().getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
