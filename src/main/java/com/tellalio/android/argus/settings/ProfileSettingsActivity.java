/*
 * Hosts the profile settings screen in full screen with the soft keyboard hidden and a black
 * status bar. It creates a SettingsHelper, pushes a new ProfileSettingsFragment through
 * BaseFragmentActivity, and forwards activity results to that fragment. It saves the helper's
 * state together with the default-profile flag that InstantHeartRateSettingsActivity uses.
 */
package com.tellalio.android.argus.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.viewpagerindicator.UiUtils;

public class ProfileSettingsActivity extends BaseFragmentActivity {

    private static final String LOG_TAG =
            ProfileSettingsActivity.class.getSimpleName();

    protected SettingsHelper mSettingsHelper;

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        UiUtils.setupFullscreen(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        setContentView(R.layout.activity_profile_settings);

        mSettingsHelper = new SettingsHelper(this);
        mFragment = ProfileSettingsFragment.newInstance();
        push(mFragment);

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSettingsHelper.saveToBundle(outState);
        // Same key as InstantHeartRateSettingsActivity's saved flag; this screen always writes
        // false.
        outState.putBoolean("DefaultUserProfileUsed", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the pushed fragment without calling super.
        mFragment.onActivityResult(requestCode, resultCode, data);
    }
}
