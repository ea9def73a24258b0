/*
 * Static getters and setters over one private preferences file, each reading or writing a single
 * boolean under its own key. Every call looks the file up again through
 * ApplicationContextProvider, so a context must have been set there before any of them runs.
 * Writes use apply(), which updates the in-memory values at once, so a getter called right after a
 * setter in the same process sees the new value, while the disk write finishes in the background.
 */
package com.tellalio.android.argus.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * The step-counting choices of the device: which step counter, whether counting and its
 * notification are on, and whether their confirmation prompts still show.
 */
public class SharedPreferencesHelper {
    /**
     * The file the keys below live in; changing it or any key makes the stored choices read back
     * as their defaults.
     */
    private static final String PREFERENCES = "stepCounting";
    private static final String USE_GOOGLE_FIT = "useGoogleFit";
    private static final String STEP_COUNTING_ENABLED = "stepCountingEnabled";
    private static final String SHOW_STEP_COUNTING_PROMPT = "showStepCountingPrompt";
    private static final String SHOW_NOTIFICATION_PROMPT = "showNotificationPrompt";
    private static final String STEP_COUNTING_NOTIFICATION = "stepCountingNotification";

    /**
     * False until set, so the pedometer rather than Google Fit is the counter by default.
     */
    public static boolean getUseGoogleFit() {
        return preferences().getBoolean(USE_GOOGLE_FIT, false);
    }

    public static void setUseGoogleFit(boolean useGoogleFit) {
        preferences().edit().putBoolean(USE_GOOGLE_FIT, useGoogleFit).apply();
    }

    /**
     * Off until the user enables it, so nothing is counted on a fresh install.
     */
    public static boolean isStepCountingEnabled() {
        return preferences().getBoolean(STEP_COUNTING_ENABLED, false);
    }

    public static void setStepCountingEnabled(boolean enabled) {
        preferences().edit().putBoolean(STEP_COUNTING_ENABLED, enabled).apply();
    }

    /**
     * This getter and the two below default to true: the prompts and the notification show until
     * the user turns them off.
     */
    public static boolean isShowStepCountingPromptEnabled() {
        return preferences().getBoolean(SHOW_STEP_COUNTING_PROMPT, true);
    }

    public static void setShowStepCountingPromptEnabled(boolean enabled) {
        preferences().edit().putBoolean(SHOW_STEP_COUNTING_PROMPT, enabled).apply();
    }

    public static boolean isShowNotificationPromptEnabled() {
        return preferences().getBoolean(SHOW_NOTIFICATION_PROMPT, true);
    }

    public static void setShowNotificationPromptEnabled(boolean enabled) {
        preferences().edit().putBoolean(SHOW_NOTIFICATION_PROMPT, enabled).apply();
    }

    public static boolean isStepCountingNotificationEnabled() {
        return preferences().getBoolean(STEP_COUNTING_NOTIFICATION, true);
    }

    public static void setStepCountingNotificationEnabled(boolean enabled) {
        preferences().edit().putBoolean(STEP_COUNTING_NOTIFICATION, enabled).apply();
    }

    /**
     * Returns the same private file each time; called before a context is set,
     * getApplicationContext() answers null and this line throws.
     */
    private static SharedPreferences preferences() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
