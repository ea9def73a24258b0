package com.tellalio.android.instantheartrate;

/**
 * The host of the measure page, told the heart rate of each finished measurement.
 */
public interface OnHeartMeasurementCompleteListener {

    void onMeasurementComplete(InstantHeartRateFragment instantHeartRateFragment, int heartRate);
}
