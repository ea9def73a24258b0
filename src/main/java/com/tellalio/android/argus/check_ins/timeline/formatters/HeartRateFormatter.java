package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.io.Serializable;
import java.util.Locale;

/**
 * Shows a heart rate as whole beats per minute, e.g. 71.6 as "72 bpm".
 */
public class HeartRateFormatter implements Serializable {

    /** The check-in the value comes from may be null; the text does not depend on it. */
    public CharSequence format(double heartRate, @Nullable ICheckIn checkIn) {
        return String.format(Locale.getDefault(), "%d bpm", Math.round(heartRate));
    }
}
