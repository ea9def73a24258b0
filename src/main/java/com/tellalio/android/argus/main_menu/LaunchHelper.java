package com.tellalio.android.argus.main_menu;

import android.app.Activity;

/**
 * Where the app starts.
 */
public class LaunchHelper {

    /** The activity of the launcher intent. */
    public static Class<? extends Activity> getLauncherClass() {
        return LaunchActivity.class;
    }
}
