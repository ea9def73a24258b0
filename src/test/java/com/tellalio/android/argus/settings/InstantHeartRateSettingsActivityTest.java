/*
 * Checks the instant heart-rate settings screen through its SettingsFragment options, which are
 * numbered ids read and written with getOptionValue and setOptionValue. Values set in the fragment
 * go into the logged-in UserProfile when the user leaves with back, and a newly opened screen
 * reads them again. Typing a maximum heart rate turns off the age-based option, saving state keeps
 * the profile, the view hierarchy and the fragments, and seven logo taps start the secret
 * settings.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.secret_settings.SecretSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Heart-rate settings: options kept in the profile on leaving and shown again; the maximum heart
 * rate follows the age until it is typed in; seven quick taps on the logo open the secret settings.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantHeartRateSettingsActivityTest {

    /**
     * The heart-rate options live in the fragment with this id, found through the support fragment
     * manager.
     */
    private static SettingsFragment heartRate(ActivityController<InstantHeartRateSettingsActivity> screen) {
        return (SettingsFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_settings_heartrate);
    }

    private static ActivityController<InstantHeartRateSettingsActivity> open() {
        ActivityController<InstantHeartRateSettingsActivity> screen =
                Robolectric.buildActivity(InstantHeartRateSettingsActivity.class).setup();
        // Idling the main looper lets posted fragment setup finish, so option views exist before
        // the tests touch them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void optionsAreSavedAndReadBack() {
        ActivityController<InstantHeartRateSettingsActivity> screen = open();
        SettingsFragment heartRate = heartRate(screen);
        // Resting rate 55, age-based maximum on, age 40; with these, option 23 reads 180.
        heartRate.setOptionValue(22, 55);
        heartRate.setOptionValue(66, true);
        heartRate.setOptionValue(67, 40);
        assertEquals(180f, heartRate.getOptionValue(23));

        // a maximum typed in is no longer from the age
        heartRate.setOptionValue(23, 175);
        // Setting the maximum by hand clears option 66, so the saved profile is no longer
        // age-based.
        assertEquals(false, heartRate.getOptionValue(66));
        // Back is what writes the fragment's values into the logged-in profile.
        screen.get().onBackPressed();

        UserProfile saved = UserProfileManager.getLoggedUserProfile();
        assertEquals(55f, saved.get("restingHeartRate"));
        assertFalse(saved.isBasedOnAgeEnabled());

        // A second screen opened from the saved profile must show the same resting rate, typed
        // maximum and age.
        heartRate = heartRate(open());
        assertEquals(55f, heartRate.getOptionValue(22));
        assertEquals(175f, heartRate.getOptionValue(23));
        assertEquals(40f, heartRate.getOptionValue(67));
    }

    @Test
    public void rotationKeepsTheViewsAndFragmentsWithTheProfile() {
        Bundle state = new Bundle();
        // saveInstanceState on a set-up screen must keep the profile under
        // "SubSettingsActivity:UserProfile" next to the framework's view and fragment state.
        open().saveInstanceState(state);
        assertNotNull(state.getParcelable("SubSettingsActivity:UserProfile"));
        assertTrue(state.containsKey("android:viewHierarchyState"));
        assertTrue(state.containsKey("android:support:fragments"));
    }

    @Test
    public void sevenQuickTapsOnTheLogoOpenTheSecretSettings() {
        View logo = open().get().findViewById(R.id.image_view_tellalio_logo);
        // Six taps are one short of the count, so no activity may start yet.
        for (int i = 0; i < 6; i++) {
            logo.performClick();
        }
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The seventh tap reaches the count and starts the secret settings.
        logo.performClick();
        assertEquals(SecretSettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
