/*
 * Exercises the settings screens reached from the profile settings, with a signed-in user and a
 * bound check-ins sync service. General settings edit the name, the units and the weight, return
 * RESULT_OK on back, and their profile is saved once the started profile syncs run. The calories
 * settings edit the goal and return it to the general settings. Tests also cover a screen with no
 * session and the app settings closed before the server answers. The app settings open the
 * heart-health settings and sign out through a confirm dialog. Sync services are run by hand, so
 * the asserts read the fake server's store after they finish.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.secret_settings.SecretSettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings opened from the profile settings: the general settings edit the profile and save
 * it to the server and open the secret settings on seven quick taps, and take back the calories
 * settings' goal; the app settings open the heart-health settings, and its sign-out runs the
 * sign-out link.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Fake backend, fresh per test; leaveAndSync reads the saved profile from its store.
     */
    @Rule public final BackendServerRule mServer = new BackendServerRule();
    /**
     * The Robolectric application, where started activities and services are recorded.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The settings screens bind to the check-ins sync service; registering a created instance's
     * binder lets that bind succeed under Robolectric.
     */
    @Before
    public void signInAndRunTheSyncService() {
        mServer.signIn("ann@example.com");
        CheckInsSyncService service = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, CheckInsSyncService.class), service.onBind(new Intent()));
    }

    /** Taps the profile settings' row and opens the screen it starts. */
    private <T extends android.app.Activity> ActivityController<T> openFromProfileSettings(int rowId, Class<T> screen) {
        // The real profile settings are opened first, so each test also checks that the row starts
        // the expected screen.
        ProfileSettingsActivity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(rowId).performClick();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent so it gets the extras the profile settings
        // put in it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Options are read through the fragment with the given id; the cast fails if that id holds
     * another fragment type.
     */
    private static SettingsFragment fragment(android.support.v4.app.FragmentActivity activity, int id) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(id);
    }

    @Test
    public void generalSettingsSaveTheProfileAndOpenTheSecretSettings() throws Exception {
        ActivityController<GeneralSettingsActivity> controller =
                openFromProfileSettings(R.id.action_general_settings, GeneralSettingsActivity.class);
        GeneralSettingsActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.edit_text_user_full_name)).setText("Ann Smith");
        // Option 16 set to 0 picks the units that the weight hint then shows as "lb" and the
        // profile saves as 0.
        fragment(activity, R.id.fragment_settings_units).setOptionValue(16, 0);
        SettingsFragment personal = fragment(activity, R.id.fragment_settings_personal);
        // The weight field is the second child of the personal fragment's second row.
        EditText weight = (EditText) ((ViewGroup) ((ViewGroup) personal.getView()).getChildAt(1)).getChildAt(1);
        assertEquals("lb", weight.getHint().toString());
        // 154 lb is saved in kilograms: 154 × 0.4536 ≈ 69.85.
        weight.setText("154");

        View logo = activity.findViewById(R.id.image_view_tellalio_logo);
        // The general settings start the secret settings on the seventh quick tap, as the
        // heart-rate screen does.
        for (int i = 0; i < 7; i++) {
            logo.performClick();
        }
        assertEquals(SecretSettingsActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        // the system back hands the edited profile back before finishing
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The profile reaches the server only after the screen is destroyed and its started syncs
        // run.
        JsonNode saved = leaveAndSync(controller);
        assertEquals("Ann Smith", saved.get("name").asText());
        assertEquals(0, saved.get("units").asInt());
        assertEquals(69.85, saved.get("weight").asDouble(), 0.01);
    }

    @Test
    public void theCaloriesSettingsEditTheOnboardingsGoalAndGiveItBackToTheGeneralSettings() throws Exception {
        // The onboarding goal is set on the device profile before the screen opens, so the
        // calories screen must read it from there.
        UserProfile profile = UserProfileManager.getLoggedUserProfile();
        profile.put("goal", "lose");
        profile.put("goalWeight", 70f);
        profile.put("activityLevel", "ACTIVE");
        ActivityController<GeneralSettingsActivity> controller =
                openFromProfileSettings(R.id.action_general_settings, GeneralSettingsActivity.class);
        controller.get().findViewById(R.id.action_setup_calories).performClick();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        CaloriesSettingsActivity calories = Robolectric.buildActivity(CaloriesSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment goal = fragment(calories, R.id.fragment_settings_general);
        // Goal "lose" shows as 0 in option 40, and "ACTIVE" as 2 in option 43.
        assertEquals(0, goal.getOptionValue(40));
        assertEquals(70f, goal.getOptionValue(41));
        assertEquals(2, goal.getOptionValue(43));
        // Option 40 set to 2 is saved as "gain", and the goal weight becomes 75.
        goal.setOptionValue(40, 2);
        goal.setOptionValue(41, 75);
        calories.onBackPressed();
        // The calories screen's result is handed to the general settings by hand, since no system
        // delivers it here.
        shadowOf(controller.get()).receiveResult(intent, shadowOf(calories).getResultCode(), shadowOf(calories).getResultIntent());

        JsonNode saved = leaveAndSync(controller);
        assertEquals("gain", saved.get("goal").asText());
        assertEquals(75.0, saved.get("goalWeight").asDouble(), 0.01);
        // The activity level is untouched, so it stays "ACTIVE".
        assertEquals("ACTIVE", saved.get("activityLevel").asText());
    }

    /** Leaves the general settings, runs the profile syncs they started and returns the saved profile. */
    private JsonNode leaveAndSync(ActivityController<GeneralSettingsActivity> controller) {
        // finish is called before the lifecycle is torn down, so the screen takes its leaving path
        // that starts the profile sync.
        controller.get().finish();
        controller.pause().stop().destroy();
        // Takes each started service in turn; only profile syncs are run, and any others are
        // dropped.
        for (Intent sync; (sync = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (UserProfileSyncService.class.getName().equals(sync.getComponent().getClassName())) {
                Robolectric.buildIntentService(UserProfileSyncService.class, sync).get().onHandleIntent(sync);
            }
        }
        return mServer.getStore().account("ann@example.com").profile;
    }

    @Test
    public void generalSettingsThatCannotLoadAProfileKeepTheOneOnTheDevice() throws Exception {
        // With no session the profile cannot be loaded, and the screen finishes by itself, which
        // the wait below watches.
        SessionController.setDefaultSession(null);
        UserProfile kept = UserProfileManager.getLoggedUserProfile();
        ActivityController<GeneralSettingsActivity> controller = Robolectric.buildActivity(GeneralSettingsActivity.class).setup();
        BackendServerRule.waitForMainThread(controller.get()::isFinishing);
        controller.pause().stop().destroy();
        // The same instance must remain, so a failed load did not replace or clear the device's
        // profile.
        assertSame(kept, UserProfileManager.getLoggedUserProfile());
    }

    @Test
    public void appSettingsLeftBeforeTheServerSendsTheProfileTakeItQuietly() throws Exception {
        // the service connects at once, before the screen has its profile, so it asks the server
        shadowOf(mApp).setBindServiceCallsOnServiceConnectedDirectly(true);
        UserProfile before = UserProfileManager.getLoggedUserProfile();
        // create then destroy at once, so the screen is gone before the server answers.
        Robolectric.buildActivity(SettingsActivity.class).create().destroy();
        // The answer still arrives later and replaces the logged-in profile with a new object,
        // with no crash from the closed screen.
        BackendServerRule.waitForMainThread(() -> UserProfileManager.getLoggedUserProfile() != before);
        assertNotSame(before, UserProfileManager.getLoggedUserProfile());
    }

    @Test
    public void appSettingsOpenTheHeartHealthSettingsThenSignOut() {
        SettingsActivity settings = openFromProfileSettings(R.id.action_app_settings, SettingsActivity.class).get();
        settings.findViewById(R.id.action_setup_hearthealth).performClick();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        InstantHRHeartHealthSettingsActivity heartHealth = Robolectric.buildActivity(InstantHRHeartHealthSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Option 24 exists only once the heart-health fragment is set up from the started intent.
        assertNotNull(fragment(heartHealth, R.id.fragment_settings_general).getOptionValue(24));

        // sign-out runs the sign-out link
        settings.findViewById(R.id.action_sign_out).performClick();
        // Sign-out is confirmed through the dialog's positive button, and the posted work runs
        // next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null default session shows the sign-out ran to its end.
        assertNull(SessionController.getDefaultSession());
    }
}
