package com.tellalio.android.argus.common;

import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.tellalio.android.argus.utils.AZB;

import java.util.HashMap;

/**
 * Base of the app's screens: an AppCompat activity with the shared window helpers.
 */
public class BaseCommonActivity extends AppCompatActivity {

    private static final String KEY_LAST_CHANCE_OVERRIDE = "Premium-Last-Chance-Override";
    private static final int DEFAULT_NUMBER_OF_APP_OPENS = 3;

    /**
     * Hides the title bar and the status bar. Must run before the activity sets its content view.
     */
    protected void setupFullscreen() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The number of app opens between two last-chance premium screens: AZB's
     * "Premium-Last-Chance-Override", else 3.
     */
    protected int getNumberOfAppOpens() {
        HashMap<String, Object> override = AZB.getPremiumLastChanceOverride();
        return override != null && override.get(KEY_LAST_CHANCE_OVERRIDE) != null
                ? Integer.parseInt(override.get(KEY_LAST_CHANCE_OVERRIDE).toString()) : DEFAULT_NUMBER_OF_APP_OPENS;
    }
}
