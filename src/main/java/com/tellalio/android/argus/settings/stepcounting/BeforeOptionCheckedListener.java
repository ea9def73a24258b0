package com.tellalio.android.argus.settings.stepcounting;

import android.support.v7.widget.SwitchCompat;

/**
 * Runs instead of the switch's own toggle when the user taps it; it decides whether (and when)
 * to call {@link SwitchCompat#toggle()}.
 */
public interface BeforeOptionCheckedListener {
    void onBeforeOptionChecked(SwitchCompat option);
}
