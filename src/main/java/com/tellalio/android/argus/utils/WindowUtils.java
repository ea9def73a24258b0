package com.tellalio.android.argus.utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a window show over the lock screen (a check-in started from the lock screen).
 */
public class WindowUtils {
    private static final int KEYGUARD_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

    public static void addKeyguardFlags(Window window) {
        window.addFlags(KEYGUARD_FLAGS);
    }

    public static void clearKeyguardFlags(Window window) {
        window.clearFlags(KEYGUARD_FLAGS);
    }
}
