/*
 * Walks the onboarding activities one at a time, pressing each screen's next control and checking
 * which activity it starts and what it saves in the "Calories_Weight" preferences and the
 * logged-in profile. profile() sets the starting profile and its units flag, and assertNextStarted
 * takes the next recorded start. The last test signs up a new account and runs the sync service by
 * hand to check that answers given beforehand reach the server.
 */
package com.tellalio.android.argus.onboarding;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.settings.UserProfileSyncService;

import com.tellalio.android.BackendServerRule;
import com.fasterxml.jackson.databind.JsonNode;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The onboarding screens as they chain: landing, goal, weekly pace, activity level, details,
 * steps goal, Google Fit and sign-me-up, whose sign-up takes the answers to the new account.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingFlowTest {

    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    private final Application mApplication = RuntimeEnvironment.getApplication();
    private SharedPreferences mPreferences;

    @Before
    public void setUp() {
        // The same preferences file the onboarding screens read and write.
        mPreferences = mApplication.getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);
    }

    @Test
    public void getStartedOpensTheWelcomeScreenAndLogInOpensSignIn() {
        GetStartedActivity activity = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        // The bottom layout leads on to the welcome screen, while the login control opens sign-in.
        activity.bottomlayout.performClick();
        assertNextStarted(WelcomeScreenActivity.class);

        activity.login.performClick();
        Intent signIn = assertNextStarted(AuthenticationActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so sign-in does not sit on top of the
        // onboarding screens.
        assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGoalIsStoredAndLosingGoesOnToTheWeeklyPace() {
        profile(80f, 1);
        Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get().bottomlayout.performClick();
        assertNextStarted(DefineGoalActivity.class);

        DefineGoalActivity goal = Robolectric.buildActivity(DefineGoalActivity.class).setup().get();
        assertEquals("80", goal.currentWeight.getText().toString());
        // A goal of 72 below the current 80 makes the goal "lose", which is stored in the
        // preferences and the profile.
        goal.goalWeight.setText("72");
        goal.nextbtnLayout.performClick();
        assertNextStarted(WeightLoseGainSetup.class);
        assertEquals(72f, mPreferences.getFloat("calorie_gain_lose_weight", 0), 0.01);
        assertEquals("lose", mPreferences.getString("calorie_goal", null));
        assertEquals("lose", UserProfileManager.getLoggedUserProfile().get("goal"));

        // Choosing keep skips the weekly pace and stores the current weight, 80, as the target.
        goal.radioGroupGoal.check(R.id.radio_keep);
        goal.nextbtnLayout.performClick();
        assertNextStarted(LevelsSetup.class);
        assertEquals(80f, mPreferences.getFloat("calorie_gain_lose_weight", 0), 0.01);
    }

    @Test
    public void weeklyPaceShowsPoundsChecksTheStoredPaceAndSavesTheNewOne() {
        profile(80f, 0);
        // Units 0 shows pounds; a target of 70 under 80 means losing, and the stored 0.75 pace
        // checks the third option.
        mPreferences.edit().putFloat("calorie_gain_lose_weight", 70f).putFloat("calorie_per_week", 0.75f).apply();
        WeightLoseGainSetup activity = Robolectric.buildActivity(WeightLoseGainSetup.class).setup().get();
        assertTrue(activity.radio3.isChecked());
        assertEquals("Lose 0.5 lb a week", activity.radio1.getText().toString());
        assertEquals("Lose 2.0 lb a week", activity.radio4.getText().toString());

        // The fourth option reads 2.0 lb but saves 1.0, the same figure the profile gets as
        // weeklyPace.
        activity.radio4.performClick();
        activity.nextbtnLayout.performClick();
        assertNextStarted(LevelsSetup.class);
        assertEquals(1.0f, mPreferences.getFloat("calorie_per_week", 0), 0);
        assertEquals(1.0, ((Number) UserProfileManager.getLoggedUserProfile().get("weeklyPace")).doubleValue(), 0);
    }

    @Test
    public void weeklyPaceRulesWithoutAStoredPaceInKilograms() {
        // With units 1 the labels are in kilograms; a target of 65 above 60 means gaining, and
        // with no stored pace the second option, 0.5 kg, is checked.
        profile(60f, 1);
        mPreferences.edit().putFloat("calorie_gain_lose_weight", 65f).apply();
        WeightLoseGainSetup activity = Robolectric.buildActivity(WeightLoseGainSetup.class).setup().get();
        assertTrue(activity.radio2.isChecked());
        assertEquals("Gain 0.25 kg a week", activity.radio1.getText().toString());
        assertEquals("Gain 0.5 kg a week", activity.radio2.getText().toString());
    }

    @Test
    public void activityLevelIsSavedThenDetailsStepsGoalGoogleFitAndSignUpFollow() {
        profile(80f, 1);
        // A stored level preselects its radio button when the screen opens.
        mPreferences.edit().putString("calorie_goal_active", "ACTIVE").apply();
        LevelsSetup levels = Robolectric.buildActivity(LevelsSetup.class).setup().get();
        assertTrue(levels.radioActive.isChecked());
        levels.radioExtreme.performClick();
        FacebookSdk.setIsDebugEnabled(true); // the analytics event is then written to the log
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        levels.nextbtnLayout.performClick();
        FacebookSdk.setIsDebugEnabled(false);
        // The app-events log line must carry the chosen level under activitylevel.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("\"activitylevel\":\"Extreme\"")));
        assertEquals("EXTREME", mPreferences.getString("calorie_goal_active", null));
        assertEquals("EXTREME", UserProfileManager.getLoggedUserProfile().get("activityLevel"));
        assertNextStarted(DetailedSetup.class);

        DetailedSetup details = Robolectric.buildActivity(DetailedSetup.class).setup().get();
        details.age.setText("30");
        details.height.setText("180");
        // Age and height go to the profile before the steps goal screen opens.
        details.nextbtnLayout.performClick();
        UserProfile profile = UserProfileManager.getLoggedUserProfile();
        assertEquals(30, ((Number) profile.get("age")).intValue());
        assertEquals(180.0, ((Number) profile.get("height")).doubleValue(), 0.01);
        Intent stepsGoal = assertNextStarted(StepsGoalActivity.class);

        // Built from the intent the details screen sent, so its extras reach the steps goal
        // screen.
        ActivityController<StepsGoalActivity> steps = Robolectric.buildActivity(StepsGoalActivity.class, stepsGoal).setup();
        EditText stepsPerDay = steps.get().findViewById(R.id.goal);
        assertEquals("10000", stepsPerDay.getText().toString());
        stepsPerDay.setText("8000");
        steps.get().finishText.performClick();
        Intent fit = assertNextStarted(GoogleFitSyncActivity.class);
        // The screen is paused before the preference is read; the check relies on the new goal
        // being saved by then.
        steps.pause();
        assertEquals(8000, mPreferences.getInt("steps_goal", 0));

        GoogleFitSyncActivity connect = Robolectric.buildActivity(GoogleFitSyncActivity.class, fit).setup().get();
        connect.syncGoogleFit.performClick();
        // Idling runs the work posted by the click before useGoogleFit is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(SharedPreferencesHelper.getUseGoogleFit());
        assertNextStarted(SignMeUpActivity.class);
        assertTrue(connect.isFinishing());

        // A second screen from the same intent checks that skipping also leads to sign-me-up.
        GoogleFitSyncActivity skip = Robolectric.buildActivity(GoogleFitSyncActivity.class, fit).setup().get();
        skip.skip.performClick();
        assertNextStarted(SignMeUpActivity.class);

        SignMeUpActivity signMeUp = Robolectric.buildActivity(SignMeUpActivity.class).setup().get();
        signMeUp.bottomlayout.performClick();
        assertNextStarted(AuthenticationActivity.class);
        assertTrue(signMeUp.isFinishing());
    }

    @Test
    public void theAnswersGivenBeforeSigningUpReachTheNewAccountOnTheServer() throws Exception {
        profile(80f, 1);
        DefineGoalActivity goal = Robolectric.buildActivity(DefineGoalActivity.class).setup().get();
        goal.goalWeight.setText("72");
        goal.nextbtnLayout.performClick();
        assertNextStarted(WeightLoseGainSetup.class);
        Robolectric.buildActivity(SignMeUpActivity.class).setup().get().bottomlayout.performClick();
        AuthenticationActivity signUp = Robolectric.buildActivity(AuthenticationActivity.class,
                assertNextStarted(AuthenticationActivity.class)).setup().get();
        ((EditText) signUp.findViewById(R.id.auth_email)).setText("new@example.com");
        ((EditText) signUp.findViewById(R.id.auth_password)).setText("pw");
        // Clearing the earlier services makes the next recorded service the sync that sign-up
        // starts.
        shadowOf(mApplication).clearStartedServices(); // the app's start started the step counting
        signUp.findViewById(R.id.auth_create_account).performClick();
        // Account creation is asynchronous, and the screen finishes once it is done.
        BackendServerRule.waitForMainThread(signUp::isFinishing);

        Intent sync = shadowOf(mApplication).getNextStartedService();
        // handleIntent runs the sync at once on this thread, so the server profile can be read
        // right after.
        Robolectric.buildIntentService(UserProfileSyncService.class, sync).handleIntent();
        JsonNode saved = mServer.getStore().account("new@example.com").profile;
        assertEquals("lose", saved.get("goal").asText());
        assertEquals(72.0, saved.get("goalWeight").asDouble(), 0.01);
        // Goal, target and weight were all given before sign-up and must appear in the new
        // account's profile.
        assertEquals(80.0, saved.get("weight").asDouble(), 0.01);
    }

    /**
     * The tests read units 1 as kilograms and 0 as pounds; the weight is always given in
     * kilograms.
     */
    private static void profile(float weightKg, int units) {
        UserProfile profile = new UserProfile();
        profile.setWeight(weightKg);
        profile.put("units", units);
        UserProfileManager.setLoggedUserProfile(profile);
    }

    /**
     * A missing start leaves intent null, and the following line then fails with
     * NullPointerException.
     */
    private Intent assertNextStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
