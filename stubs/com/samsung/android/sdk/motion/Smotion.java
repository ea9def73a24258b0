package com.samsung.android.sdk.motion;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung Motion SDK (not served): the pedometer feature is the device's step
 * counter sensor.
 */
public class Smotion {
    private Context mContext;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new SsdkUnsupportedException("no context");
        }
        mContext = context.getApplicationContext();
    }

    /** Feature 1 is the pedometer. */
    public boolean isFeatureEnabled(int feature) {
        return feature == 1 && mContext != null
                && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
    }

    Context getContext() {
        return mContext;
    }
}
