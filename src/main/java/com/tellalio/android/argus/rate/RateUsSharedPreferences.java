/*
 * Keeps the rate-us flow's two values in the private "RateUs" preferences file: a flag that only
 * ever becomes true, and the time in milliseconds the dialog last showed.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the rate-us flow remembers: whether the user went to the store listing, and when the
 * dialog last showed.
 */
public class RateUsSharedPreferences {

    private static final String PREFERENCES_NAME = "RateUs";
    private static final String KEY_CLICKED_RATE = "clickedRate";
    private static final String KEY_LAST_SHOWN = "lastShown";

    private final SharedPreferences mPreferences;

    public RateUsSharedPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void userClickedOnRateButton() {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        mPreferences.edit().putBoolean(KEY_CLICKED_RATE, true).apply();
    }

    public boolean hasUserClickedOnRateButton() {
        return mPreferences.getBoolean(KEY_CLICKED_RATE, false);
    }

    public long getLastShownTime() {
        // Returns 0 when the dialog has never shown, so the first week-gap check passes at once.
        return mPreferences.getLong(KEY_LAST_SHOWN, 0);
    }

    public void setLastShownTime(long timeMillis) {
        mPreferences.edit().putLong(KEY_LAST_SHOWN, timeMillis).apply();
    }
}
