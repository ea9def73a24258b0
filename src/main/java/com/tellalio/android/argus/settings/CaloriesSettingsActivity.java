package com.tellalio.android.argus.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.tellalio.android.argus.R;

/**
 * Calories settings: the weight and the calorie goal the onboarding sets (goal, goal weight, weekly
 * pace and activity level). Kept in the profile like the heart-rate settings.
 */
public class CaloriesSettingsActivity extends InstantHeartRateSettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_text_view_title)).setText(R.string.settings_calories);
    }

    @Override
    protected void populateSettingsList() {
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_general);
        if (fragment != null) {
            mSettingsHelper.addWeight(fragment);
            mSettingsHelper.addCalorieGoal(fragment);
        }
    }
}
