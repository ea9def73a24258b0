package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity;

/**
 * Google Fit: the step counting settings, where Google Fit is chosen.
 */
public class GoogleFitMenuElement extends MenuElement {

    @Override
    public int getTitle() {
        return R.string.menu_google_fit;
    }

    @Override
    public void onClick(Activity activity) {
        StepCountingSettingsActivity.start(activity);
    }
}
