/*
 * Opens the app's deep links the way the system does, then checks which screen each link starts,
 * what the sync service stores, and how the motion monitor and the session react. setUp creates
 * one MotionMonitorService and one CheckInsSyncService and registers their binders, so the app's
 * bindService calls reach these instances. open builds a VIEW intent, confirms that the manifest
 * routes app-scheme links to ParseDeepLinkActivity, runs that activity until it finishes, and
 * returns the next started activity. Service starts are only recorded, so storeStartedCheckIn and
 * waitForSyncService hand them to the sync service by hand and wait on its queue.
 */
package com.tellalio.android.argus.deeplink;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.LikesAndCommentsDetailsActivity;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsDatabase;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.SelectActivity;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.settings.CaloriesSettingsActivity;
import com.tellalio.android.argus.utils.IntentConstants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's links, each opened as the system hands it over: a VIEW intent resolved through the
 * manifest to ParseDeepLinkActivity, with the motion monitor bound.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseDeepLinkActivityTest {

    /**
     * Prefix of every in-app link here; links without it, such as the http blog link, skip the
     * manifest check in open.
     */
    private static final String APP = DeepLinkUtils.SCHEME + "://";

    @Rule
    public BackendServerRule mServer = new BackendServerRule();

    private Application mApp;
    private MotionMonitorService mMotionMonitor;
    private CheckInsSyncService mSyncService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mMotionMonitor = Robolectric.buildService(MotionMonitorService.class).create().get();
        // Binders are registered before any activity is built, because activities bind during
        // setup and would otherwise not reach these service instances.
        bindTo(MotionMonitorService.class, mMotionMonitor.onBind(null));
        mSyncService = Robolectric.buildService(CheckInsSyncService.class).create().get();
        bindTo(CheckInsSyncService.class, mSyncService.onBind(null));
    }

    private void bindTo(Class<?> service, android.os.IBinder binder) {
        // Maps an intent naming the service class to its component and binder, so a bindService
        // call with that intent gets the given binder.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, service),
                new ComponentName(mApp, service), binder);
    }

    /**
     * Opens the link as a VIEW intent: an app link as the system resolves it, another as the app's
     * notifications hand it over. Returns the activity it started last, or null.
     */
    private Intent open(String link) {
        // The BROWSABLE category is added as a browser adds it, so the manifest query below sees
        // the same intent the system would.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        if (link.startsWith(APP)) {
            List<ResolveInfo> targets = mApp.getPackageManager().queryIntentActivities(view, 0);
            // Only the first resolver is checked, so ParseDeepLinkActivity must come first for the
            // app scheme.
            assertEquals(ParseDeepLinkActivity.class.getName(), targets.get(0).activityInfo.name);
        }
        // The class is set explicitly so Robolectric builds this activity; http links reach it
        // this way too, as notifications hand them over.
        view.setClass(mApp, ParseDeepLinkActivity.class);
        ActivityController<ParseDeepLinkActivity> controller = Robolectric.buildActivity(ParseDeepLinkActivity.class, view).setup();
        // Runs posted work so starts made after setup are recorded before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Every link, whether known or not, must end by finishing the activity.
        assertTrue(controller.get().isFinishing());
        // Takes the next recorded start off the queue; null when nothing was started, which the
        // unknown-link and recorder cases assert.
        return shadowOf(mApp).getNextStartedActivity();
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Stores what the sync service was asked to insert, and returns it. */
    private CheckIn storeStartedCheckIn() {
        Intent insert;
        // Skips other recorded service starts until the INSERT; if none was recorded, the loop
        // reaches null and the test fails.
        do {
            insert = shadowOf(mApp).getNextStartedService();
        } while (!"INSERT".equals(insert.getStringExtra("ACTION TYPE")));
        // The service is handed the intent directly, since startService was only recorded.
        mSyncService.onStartCommand(insert, 0, 1);
        waitForSyncService();
        // The check-in is read back from the intent extra, not from the database.
        return (CheckIn) insert.getSerializableExtra("CHECK IN");
    }

    private void waitForSyncService() {
        // A one-element array lets the lambda set the flag.
        boolean[] done = new boolean[1];
        // The query is queued behind earlier work on the service's single thread, so its callback
        // means the insert is done.
        mSyncService.queryForLatestActivityPrioritiesAsynchronously(result -> done[0] = true);
        try {
            BackendServerRule.waitForMainThread(() -> done[0]);
        } catch (InterruptedException e) {
            // Rethrown as an AssertionError so callers need not declare InterruptedException.
            throw new AssertionError(e);
        }
    }

    @Test
    public void linksOpenTheirScreens() {
        assertEquals(MainActivity.class.getName(), component(open(APP + "myactivity")));
        // The page index comes through the extra: mealPlans opens page 2 and insights opens page
        // 1.
        assertEquals(2, open(APP + "mealPlans").getIntExtra(IntentConstants.VIEW_PAGER_CURRENT_ITEM, -1));
        assertEquals(1, open(APP + "insights").getIntExtra(IntentConstants.VIEW_PAGER_CURRENT_ITEM, -1));
        assertEquals(FullScreenWebViewActivity.class.getName(), component(open("http://localhost/blog")));
        assertEquals(CaloriesSettingsActivity.class.getName(), component(open(APP + "calories/setup")));

        // The path number becomes the "checkInId" extra as a string, and the fragment names the
        // type.
        Intent details = open(APP + "checkin/42#type=heartrate");
        assertEquals(CheckinDetailActivity.class.getName(), component(details));
        assertEquals("42", details.getStringExtra("checkInId"));

        Intent add = open(APP + "checkins/add?type=heartrate");
        assertEquals(UserActivityResolverActivity.class.getName(), component(add));
        // With a type given, the resolver forwards heartrate straight to MainActivity on page 0.
        Intent measure = shadowOf(Robolectric.buildActivity(UserActivityResolverActivity.class, add).setup().get())
                .getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), component(measure));
        assertEquals(0, measure.getIntExtra(IntentConstants.VIEW_PAGER_CURRENT_ITEM, -1));

        // An unknown path starts nothing but still finishes the activity.
        assertNull(open(APP + "nothing-here"));
    }

    @Test
    public void addingACheckInStoresIt() {
        // The stored run makes "Running" appear among the recent activities.
        mSyncService.insert(new CheckIn("activity", "run"));
        waitForSyncService();
        Intent select = open(APP + "checkins/add");
        assertEquals(SelectActivity.class.getName(), component(select));
        SelectActivity selectActivity = Robolectric.buildActivity(SelectActivity.class, select).setup().get();
        // Waits on the service queue again, so anything the new screen queued there has run before
        // the lists are read.
        waitForSyncService();

        ViewGroup recent = selectActivity.findViewById(R.id.user_select_view_group);
        assertEquals("Running", ((TextView) recent.getChildAt(1)).getText().toString());
        ViewGroup popular = selectActivity.findViewById(R.id.popular_view_group);
        assertEquals(5, popular.getChildCount());

        // search, choose walking, log 30 minutes
        ((EditText) selectActivity.findViewById(R.id.fragment_select_activity_edittext)).setText("walk");
        ViewGroup found = selectActivity.findViewById(R.id.search_view_group);
        assertEquals(View.VISIBLE, found.getVisibility());
        // Typing "walk" shows the search group with two children; clicking the second one leads to
        // walking, as the stored subtype confirms.
        assertEquals(2, found.getChildCount());
        found.getChildAt(1).performClick();
        Intent resolver = shadowOf(mApp).getNextStartedActivity();
        assertEquals(UserActivityResolverActivity.class.getName(), component(resolver));
        UserActivityResolverActivity chooser = Robolectric.buildActivity(UserActivityResolverActivity.class, resolver).setup().get();
        chooser.findViewById(R.id.resolver_log).performClick();
        CompletionActivity completion = Robolectric.buildActivity(CompletionActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        ((EditText) completion.findViewById(R.id.completion_value)).setText("30");
        completion.findViewById(R.id.completion_save).performClick();
        // Saving 30 in the completion screen starts an INSERT of an activity/walking check-in with
        // value 30.
        CheckIn walk = storeStartedCheckIn();
        assertEquals("walking", walk.getSubtype());
        assertEquals(30, walk.getValue(), 0);

        // a link with the check-in as json stores it directly
        assertNull(open(APP + "checkins/add?json=" + Uri.encode("{\"type\":\"water\",\"value\":1}")));
        assertEquals("water", storeStartedCheckIn().getType());
        long now = System.currentTimeMillis();
        assertEquals(1, CheckInsDatabase.getInstance(mApp).queryCheckIns("water", 0, now + 1).size());
        // The bound of now plus 1 covers everything stored; the activity query also returns the
        // earlier run, so the filter counts only walking.
        assertEquals(1, CheckInsDatabase.getInstance(mApp).queryCheckIns("activity", 0, now + 1).stream()
                .filter(checkIn -> "walking".equals(checkIn.getSubtype())).count());
    }

    @Test
    public void checkInLinksShowTheStoredCheckIn() throws InterruptedException {
        CheckIn heartRate = new CheckIn("heartrate");
        heartRate.setValue(72);
        // The "id" value 42 is what the checkin/42 link looks up.
        heartRate.put("id", "42");
        mSyncService.insert(heartRate);
        waitForSyncService();

        CheckinDetailActivity details = Robolectric.buildActivity(CheckinDetailActivity.class,
                open(APP + "checkin/42#type=heartrate")).setup().get();
        String text = ((TextView) details.findViewById(R.id.checkin_detail_text)).getText().toString();
        assertTrue(text, text.startsWith("72 bpm"));

        // The "/comments" suffix opens the likes and comments screen instead of the details
        // screen.
        Intent comments = open(APP + "checkin/42/comments#type=heartrate");
        assertEquals(LikesAndCommentsDetailsActivity.class.getName(), component(comments));

        // the likes and comments written there come back from the server
        mServer.signIn("ann@example.com");
        // Signing in before building lets the screen's server calls run with a session.
        LikesAndCommentsDetailsActivity social = Robolectric.buildActivity(LikesAndCommentsDetailsActivity.class, comments).setup().get();
        TextView likes = social.findViewById(R.id.likes_and_comments_likes);
        ViewGroup list = social.findViewById(R.id.likes_and_comments_list);
        // Likes are loaded from the server, so the test waits until the text is filled.
        BackendServerRule.waitForMainThread(() -> likes.length() > 0);
        ((EditText) social.findViewById(R.id.likes_and_comments_comment)).setText("Nice and calm");
        social.findViewById(R.id.likes_and_comments_send).performClick();
        // Each send and like round-trips through the server before the list or count updates.
        BackendServerRule.waitForMainThread(() -> list.getChildCount() == 1);
        social.findViewById(R.id.likes_and_comments_like).performClick();
        BackendServerRule.waitForMainThread(() -> "1 like".contentEquals(likes.getText()));
        assertEquals("1 like", likes.getText().toString());
        assertEquals("Nice and calm", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void recorderLinksDriveTheMotionMonitor() {
        ActivityDefinition run = ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "run");
        // Starts a run recording by handing the service its ActivityDefinition directly.
        mMotionMonitor.onStartCommand(new Intent(mApp, MotionMonitorService.class).putExtra("ACTIVITY DEFINITION", run), 0, 1);

        // Recorder links start no activity; they only change the monitor state.
        assertNull(open(APP + "checkins/recorder/pause"));
        assertEquals(MotionMonitorService.State.PAUSED.ordinal(), state());

        // While a recording is paused or running, myactivity forwards to MotionProcessorActivity
        // and shows the toast instead.
        Intent forward = open(APP + "myactivity");
        assertEquals(MotionProcessorActivity.class.getName(), component(forward));
        assertEquals("Before starting new activity, please finish previous one!", ShadowToast.getTextOfLatestToast());

        assertNull(open(APP + "checkins/recorder/resume"));
        assertEquals(MotionMonitorService.State.RECORDING.ordinal(), state());
        assertNull(open(APP + "checkins/recorder/stop"));
        // Stop returns the monitor to IDLE and sends the recorded run to the sync service as an
        // INSERT.
        assertEquals(MotionMonitorService.State.IDLE.ordinal(), state());
        assertEquals("run", storeStartedCheckIn().getSubtype());
        // Once recording has stopped, myactivity opens MainActivity again.
        assertEquals(MainActivity.class.getName(), component(open(APP + "myactivity")));
    }

    private int state() {
        try {
            // Reads the state through the AIDL stub as a bound client would, compared by ordinal
            // because getState returns an int.
            return com.tellalio.android.argus.sensor.IMotionMonitorService.Stub.asInterface(mMotionMonitor.onBind(null)).getState();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void signOutClearsTheAccountOfTheUserItNames() throws InterruptedException {
        Session session = mServer.signIn("runner@example.com");

        // A signout link naming another user id changes nothing.
        assertNull(open(APP + "signout?userid=someone-else"));
        assertEquals(session, SessionController.getDefaultSession());

        // The launcher start carries "SignOutUriHandler" as true once the matching user is signed
        // out.
        Intent launcher = open(APP + "signout?userid=" + session.getUserId());
        assertTrue(launcher.getBooleanExtra("SignOutUriHandler", false));
        assertNull(SessionController.getDefaultSession());
        assertNull(UserProfileManager.getLoggedUserProfile());
        boolean clearsCheckIns = false;
        // Drains every recorded service start; at least one must ask for CLEAR SYNC DATA.
        for (Intent service; (service = shadowOf(mApp).getNextStartedService()) != null; ) {
            clearsCheckIns |= "CLEAR SYNC DATA".equals(service.getStringExtra("ACTION TYPE"));
        }
        assertTrue(clearsCheckIns);
        // The token is revoked on the server asynchronously, so the test waits until the store no
        // longer maps it to an account.
        BackendServerRule.waitForMainThread(() -> mServer.getStore().accountForToken(session.getAccessToken()) == null);
        assertNull(mServer.getStore().accountForToken(session.getAccessToken()));
    }

    @Test
    public void relativeLinksGetTheAppSchemeAndUnknownOnesAreRefused() {
        // A link without a scheme gets the app scheme and starts MainActivity.
        assertTrue(ParseDeepLinkActivity.launchDeepLinkActivity(mApp, Uri.parse("myactivity")));
        assertEquals(MainActivity.class.getName(), component(shadowOf(mApp).getNextStartedActivity()));
        assertFalse(ParseDeepLinkActivity.launchDeepLinkActivity(mApp, Uri.parse(APP + "nothing-here")));
        // Unknown links and recorder controls both return false through this entry point.
        assertFalse(ParseDeepLinkActivity.launchDeepLinkActivity(mApp, Uri.parse(APP + "checkins/recorder/pause")));
    }
}
