package com.tellalio.android.argus.events;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

/**
 * The app's events, logged to Facebook App Events.
 */
public class FBLogEventsHelper {
    static final String EVENT_PREMIUM_OPENED_FROM_SOUNDSCAPES = "AA_Premium Opened From Soundscapes";

    private final AppEventsLogger mLogger;

    public FBLogEventsHelper(Context context) {
        mLogger = AppEventsLogger.newLogger(context);
    }

    public void logPremiumOpenedFromSoundscapes() {
        mLogger.logEvent(EVENT_PREMIUM_OPENED_FROM_SOUNDSCAPES);
    }
}
