package com.tellalio.android.argus.settings;

import android.content.Context;

/**
 * The messages shown to the user only once; reset (on sign-out) lets them show again.
 */
public class OneTimeMessagesPreferencesHelper {
    private static final String PREFERENCES = "oneTimeMessages";
    private final Context mContext;

    public OneTimeMessagesPreferencesHelper(Context context) {
        mContext = context;
    }

    public void reset() {
        mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
