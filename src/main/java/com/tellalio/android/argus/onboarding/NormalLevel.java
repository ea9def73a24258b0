package com.tellalio.android.argus.onboarding;

/**
 * How active the user is on a normal day; stored by its name.
 */
public enum NormalLevel {
    SEDENTARY, LIGHTLY_ACTIVE, ACTIVE, VERY_ACTIVE, EXTREME
}
