package com.tellalio.android.argus.calories.common;

/**
 * The calories app's shared names; this app uses only the extra that tells a screen it was opened
 * from the heart-rate app.
 */
public class CaloriesManager {
    /** Key of a boolean extra: the screen was opened from the heart-rate app. */
    public static final String OPENED_FROM_IHR = "OPENED_FROM_IHR";
}
