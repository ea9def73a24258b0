package com.tellalio.android.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The heart-rate app's own state on the device: whether this is its first launch. It is the
 * "ON_LAUNCH" flag that the main screen sets in "IHR_Preferences" once the onboarding has started.
 */
public class InstantHeartRateParameters {
    private static final String PREFERENCES = "IHR_Preferences";
    private static final String KEY_LAUNCHED = "ON_LAUNCH";
    private final SharedPreferences mPreferences;

    public InstantHeartRateParameters(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        return !mPreferences.getBoolean(KEY_LAUNCHED, false);
    }

    public void setIsFirstLaunch(boolean firstLaunch) {
        mPreferences.edit().putBoolean(KEY_LAUNCHED, !firstLaunch).apply();
    }
}
