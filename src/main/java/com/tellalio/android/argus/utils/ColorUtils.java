package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * System bar colours.
 */
public class ColorUtils {
    /** Colours the status bar and the navigation bar of the activity's window. */
    public static void setStatusBarColor(Activity activity, int statusBarColor, int navigationBarColor) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }
}
