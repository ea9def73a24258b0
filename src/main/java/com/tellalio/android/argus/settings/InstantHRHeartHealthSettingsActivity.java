package com.tellalio.android.argus.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.tellalio.android.argus.R;

/**
 * Heart-health settings: the heart-health articles by e-mail and the heart-rate zone (resting and
 * maximum heart rate, from the age or not). Kept in the profile like the heart-rate settings.
 */
public class InstantHRHeartHealthSettingsActivity extends InstantHeartRateSettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_text_view_title)).setText(R.string.settings_heart_health);
    }

    @Override
    protected void populateSettingsList() {
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_general);
        if (fragment != null) {
            mSettingsHelper.addHealthArticles(fragment);
        }
        fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_heartrate);
        if (fragment != null) {
            mSettingsHelper.addRestingHeartRate(fragment);
            mSettingsHelper.addMaximumHeartRate(fragment);
            mSettingsHelper.addAgeValue(fragment);
        }
    }
}
