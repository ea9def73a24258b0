package com.tellalio.android.argus.common;

import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's screens: an AppCompat activity with the shared window helpers.
 */
public class BaseCommonActivity extends AppCompatActivity {

    /**
     * Hides the title bar and the status bar. Must run before the activity sets its content view.
     */
    protected void setupFullscreen() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
