/*
 * Drives the launcher, the main screen and the flows it starts against a stubbed backend. These
 * flows cover sign-in and onboarding, pages and the bottom bar, the two-step rating dialog after a
 * measurement, support email with zipped logs, premium prompts and the all-set dialog. Each test
 * prepares server settings, preferences or an account through mServer, starts the screen with
 * startMainScreen, and reads its launches with started(). Because started() drains the queue,
 * calling it once right after start leaves only the later launches to check. Settings reach the
 * app through AZB.fetch, which the tests wait on before starting the screen that uses them.
 */
package com.tellalio.android.argus.main_menu;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.heartrate_setup.IHRWelcomeScreenActivity;
import com.tellalio.android.argus.mealplans.fragment.MealPlansCompositeFragment;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.premium.LastChanceCounterActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.rate.TechnicalSupportPresenter;
import com.tellalio.android.argus.settings.ProfileSettingsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;
import com.tellalio.android.instantheartrate.activity.HealthlineNewsletter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the main screen: launcher, pages and bottom bar, rate-us after a measurement,
 * premium prompts and the "all set" dialog, as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Stub backend holding accounts, settings and premium state; the tests create accounts, sign
     * in and change settings through it.
     */
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    private final Application mApplication = RuntimeEnvironment.getApplication();

    /**
     * The launcher opens MainActivity and finishes itself. A first start without a session asks
     * for sign-in with skipping allowed and shows the welcome screen.
     */
    @Test
    public void launcherOpensTheMainScreenWithSignInOnboardingAndThreePages() throws Exception {
        Intent launcher = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Intent main = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        MainActivity activity = startMainScreen(main);
        List<Intent> started = started();
        assertTrue(params(find(started, AuthenticationActivity.class)).contains(AuthenticationActivity.Params.ALLOW_SKIP));
        assertNotNull(find(started, IHRWelcomeScreenActivity.class));
        assertEquals(3, activity.tabLayout.getTabCount());
    }

    /**
     * After signing in from a sign-in screen flagged to show the overlay, the launcher starts
     * next, then the main screen, which opens the post-premium screen.
     */
    @Test
    public void aSignInFromTheInvitesGoesThroughTheLauncherToTheMainScreensOverlay() throws Exception {
        mServer.createAccount("ann@example.com", "secret");
        AuthenticationActivity.start(mApplication, AuthenticationActivity.Params.SHOW_OVERLAY);
        // The only activity started so far is the sign-in screen itself.
        AuthenticationActivity signIn = Robolectric.buildActivity(AuthenticationActivity.class, started().get(0)).setup().get();
        ((EditText) signIn.findViewById(R.id.auth_email)).setText("ann@example.com");
        ((EditText) signIn.findViewById(R.id.auth_password)).setText("secret");
        signIn.findViewById(R.id.auth_sign_in).performClick();
        // Sign-in completes asynchronously, so the test waits until the screen closes.
        BackendServerRule.waitForMainThread(signIn::isFinishing);

        // The first activity started after sign-in is the launcher, and the launcher's own next
        // start is the main screen.
        Robolectric.buildActivity(LaunchActivity.class, started().get(0)).setup();
        startMainScreen(started().get(0));
        assertNotNull(find(started(), PostPremiumActivity.class));
    }

    /**
     * An onboarding list from the server makes the main screen start the list's first entry, found
     * here by class name.
     */
    @Test
    public void theServersOnboardingFlowStartsWithItsFirstScreen() throws Exception {
        mServer.putSetting("onBoardingFlow", Collections.singletonList("GetStartedActivity"));
        // fetch returns before the settings arrive, so the test waits until the flow is available.
        fetchSettings(() -> AZB.getOnBoardingFlow() != null);
        startMainScreen(new Intent());
        assertNotNull(find(started(), "com.tellalio.android.argus.onboarding.GetStartedActivity"));
    }

    @Test
    public void tabsShowTheirPagesAndTheBottomBarOpensWorkoutAndSettings() throws Exception {
        MainActivity activity = startMainScreen(new Intent());
        // Drains the launches from start-up so that only those caused by the clicks are checked.
        started();
        // The tab's custom view handles the click and moves the pager to page 2.
        activity.tabLayout.getTabAt(2).getCustomView().findViewById(R.id.action_tabs).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        MainScreenViewPager pages = (MainScreenViewPager) activity.viewPager.getAdapter();
        android.support.v4.app.Fragment mealPlans = pages.getItem(2);
        assertTrue(mealPlans instanceof MealPlansCompositeFragment);
        // A data change recreates the meal plans page: a new fragment takes the old one's place.
        pages.notifyDataSetChanged();
        assertTrue(pages.getItem(2) != mealPlans && pages.getItem(2).isAdded());

        activity.findViewById(R.id.workoutView).performClick();
        activity.findViewById(R.id.settingsView).performClick();
        List<Intent> started = started();
        assertNotNull(find(started, WorkoutPlanActivity.class));
        // Without a session, the settings button opens sign-in instead.
        assertTrue(params(find(started, AuthenticationActivity.class)).contains(AuthenticationActivity.Params.ALLOW_SKIP));

        // Once signed in, the same button opens profile settings.
        mServer.signIn("ann@example.com");
        activity.findViewById(R.id.settingsView).performClick();
        assertNotNull(find(started(), ProfileSettingsActivity.class));
    }

    /**
     * Five stars lead to a second dialog with the five-star title. Its positive button opens the
     * store listing, and afterwards the rate dialog is no longer due.
     */
    @Test
    public void afterAMeasurementFiveStarsOpenTheStoreListingOnce() throws Exception {
        MainActivity activity = startMainScreen(new Intent());
        started();
        AlertDialog second = rateAfterMeasurement(activity, 5);
        assertEquals(activity.getString(R.string.rater_five_star_screen_title_format), shadowOf(second).getTitle());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=si.modula.android.instantheartratf", started().get(0).getDataString());

        // A new controller reading the stored state reports the dialog as not due, so it appears
        // only once.
        assertFalse(new com.tellalio.android.argus.rate.RateUsController(activity).shouldShowRateUsDialog());
    }

    /**
     * The rate dialog comes after a delay following a measurement; finishing the activity before
     * the delay passes leaves no dialog.
     */
    @Test
    public void closingTheMainScreenBeforeTheRateDialogIsDueShowsNone() throws Exception {
        MainActivity activity = startMainScreen(new Intent());
        activity.onMeasurementComplete(measurePage(activity), 72);
        activity.finish();
        // Two seconds is the same wait rateAfterMeasurement uses for the dialog to appear.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The server supplies the rater texts, so four stars show the complaint dialog with the
     * server's title. Its positive button opens a dialog whose report-bug button starts a chooser
     * wrapping a support email with the zipped logs attached.
     */
    @Test
    public void aLowRatingWithTheServersTextsLeadsToTheSupportEmailWithTheZippedLogs() throws Exception {
        Map<String, Object> complaint = new HashMap<>();
        complaint.put("title", "What went wrong?");
        Map<String, Object> rater = new HashMap<>();
        rater.put("title", "Enjoying the app?");
        rater.put("complaint", complaint);
        mServer.putSetting("twoStepRater", rater);
        fetchSettings(() -> AZB.getTwoStepRater() != null);
        MainActivity activity = startMainScreen(new Intent());
        started();

        AlertDialog second = rateAfterMeasurement(activity, 4);
        assertEquals("What went wrong?", shadowOf(second).getTitle());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.reportBug).performClick();
        // The logs are zipped in the background, so the test waits until an activity is started.
        BackendServerRule.waitForMainThread(() -> shadowOf(mApplication).peekNextStartedActivity() != null);
        // The started activity is a chooser; the email is carried in its EXTRA_INTENT extra.
        Intent email = started().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@company.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".zip"));
    }

    /**
     * The test creates a directory inside the logs folder, and with it in place the archive fails.
     * The progress dialog closes and no email is started.
     */
    @Test
    public void aLogsArchiveThatFailsClosesItsProgressDialogWithNoEmail() throws Exception {
        MainActivity activity = startMainScreen(new Intent());
        started();
        new File(FileUtils.createExternalStorageFilePath("/logs"), "a folder").mkdirs();
        new TechnicalSupportPresenter().open(activity, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits for the background archive to end and close its dialog.
        BackendServerRule.waitForMainThread(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertNull(shadowOf(mApplication).peekNextStartedActivity());
    }

    /**
     * One star goes straight to the complaint form. The positive button starts the full-screen web
     * view, passing the form's address as an extra.
     */
    @Test
    public void theLowestRatingsOpenTheComplaintFormInTheWebView() throws Exception {
        MainActivity activity = startMainScreen(new Intent());
        started();
        rateAfterMeasurement(activity, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendServerRule.waitForMainThread(() -> shadowOf(mApplication).peekNextStartedActivity() != null);
        Intent form = started().get(0);
        assertEquals("com.tellalio.android.argus.FullScreenWebViewActivity", form.getComponent().getClassName());
        assertTrue(form.getParcelableExtra("address").toString().startsWith("https://docs.google.com/forms/"));
    }

    /**
     * With the premium kit flag set and an open count of 2, the next main-screen start shows the
     * last-chance counter. Once the server's status reports the account as premium, the same count
     * shows nothing.
     */
    @Test
    public void theLastChanceScreenShowsEveryThirdOpenToUnpaidUsersOnly() throws Exception {
        mServer.signIn("ann@example.com");
        preferences("IHR_Preferences").edit().putBoolean(MainActivity.PREF_PREMIUM_KIT, true).apply();
        preferences("PremiumPurchaseActivity").edit().putInt("appOpened", 2).apply();
        startMainScreen(new Intent());
        assertNotNull(find(started(), LastChanceCounterActivity.class));

        mServer.markPaid("ann@example.com", false);
        // checkUserStatus asks the server for the status, and the wait lasts until the stored
        // profile reports premium.
        new com.tellalio.android.argus.authentication.PremiumStatusHandler().checkUserStatus(
                com.tellalio.android.argus.authentication.SessionController.getDefaultSession());
        BackendServerRule.waitForMainThread(() -> com.tellalio.android.argus.api.model.PremiumStatus.isPremium(
                com.tellalio.android.argus.api.model.UserProfile.getPremiumStatus()));
        // The count is set back to 2 so that the second start meets the same condition as the
        // first.
        preferences("PremiumPurchaseActivity").edit().putInt("appOpened", 2).apply();
        startMainScreen(new Intent());
        assertNull(find(started(), LastChanceCounterActivity.class));
    }

    /**
     * Server settings turn on the newsletter toggle with its default on and set a last-chance
     * override. With ON_LAUNCH set and the ShowOverlay and FromFBGPlus extras, the start opens
     * premium purchase, the post-premium screen, and the newsletter with its checkbox preset.
     */
    @Test
    public void theStarterKitOverlayAndNewsletterShowAsTheirExtrasAndSettingsSay() throws Exception {
        Map<String, Object> articles = new HashMap<>();
        articles.put("show_enrollment_toggle", true);
        articles.put("default", true);
        mServer.putSetting("healthlineArticles", Collections.singletonMap(AZB.KEY_HEALTHLINE_ARTICLES, articles));
        mServer.putSetting("premiumLastChance", Collections.singletonMap("Premium-Last-Chance-Override", "3"));
        // Both settings have to arrive before the start, so the wait checks each one.
        fetchSettings(() -> AZB.getHealthlineArticles() != null && AZB.getPremiumLastChanceOverride() != null);
        mServer.signIn("ann@example.com");
        preferences("IHR_Preferences").edit().putBoolean("ON_LAUNCH", true).apply();

        startMainScreen(new Intent().putExtra("ShowOverlay", true).putExtra("FromFBGPlus", true));
        List<Intent> started = started();
        assertNotNull(find(started, PremiumPurchaseActivity.class));
        assertNotNull(find(started, PostPremiumActivity.class));
        assertTrue(find(started, HealthlineNewsletter.class).getBooleanExtra("defaultCheckbox", false));
    }

    /**
     * A new intent carrying handledFrom set to argus, sent to a running main screen, shows the
     * all-set dialog.
     */
    @Test
    public void aNewIntentFromArgusShowsTheAllSetDialog() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        controller.newIntent(new Intent().putExtra("handledFrom", "argus"));
        assertEquals(controller.get().getString(R.string.tile_all_set), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Measures, waits for the rate dialog and gives the stars; returns the second step's dialog. */
    private static AlertDialog rateAfterMeasurement(MainActivity activity, int stars) {
        // Completing a measurement of 72 schedules the rate dialog, and idling two seconds lets it
        // show.
        activity.onMeasurementComplete(measurePage(activity), 72);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(stars);
        // Setting the rating moves the flow to its second step, whose dialog is then the latest
        // one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static InstantHeartRateFragment measurePage(MainActivity activity) {
        // Page 0 of the pager is the measurement page.
        return (InstantHeartRateFragment) ((MainScreenViewPager) activity.viewPager.getAdapter()).getItem(0);
    }

    /** Starts the main screen and waits for the profile, which builds its pages. */
    private static MainActivity startMainScreen(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The pages are built once the profile arrives, so the method waits until the pager has an
        // adapter.
        BackendServerRule.waitForMainThread(() -> activity.viewPager.getAdapter() != null);
        // The first start's onboarding comes half a second later.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    private void fetchSettings(java.util.function.BooleanSupplier fetched) throws InterruptedException {
        // fetch is asynchronous; the supplier tells when the settings a test needs have arrived.
        AZB.fetch(mApplication);
        BackendServerRule.waitForMainThread(fetched);
    }

    private android.content.SharedPreferences preferences(String name) {
        return mApplication.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The activities started since the last call. */
    private List<Intent> started() {
        List<Intent> started = new ArrayList<>();
        // Each call consumes the queue, so a later call returns only the activities started in
        // between.
        for (Intent intent; (intent = shadowOf(mApplication).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    private static Intent find(List<Intent> started, Class<?> activity) {
        return find(started, activity.getName());
    }

    private static Intent find(List<Intent> started, String className) {
        for (Intent intent : started) {
            // Intents without a component are skipped; the first intent whose class name matches
            // is returned.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                return intent;
            }
        }
        // null when no started activity has this class.
        return null;
    }

    /**
     * Reads the sign-in options from the intent's EnumSet extra.
     */
    @SuppressWarnings("unchecked")
    private static EnumSet<AuthenticationActivity.Params> params(Intent intent) {
        return (EnumSet<AuthenticationActivity.Params>) intent.getSerializableExtra("AuthenticationActivity:Params");
    }
}
