/*
 * Feeds push payloads to MyGcmListenerService as the push service would, then checks three things:
 * what the notification manager shows, what GcmOnNotificationActionReceiver does when a
 * notification is opened or dismissed, and what the notifications screen lists. push builds a
 * Bundle with "from", "ts" and an "aps" JSON holding alert and url. receiverIntent pulls out the
 * intent the receiver would get from a notification's content or delete PendingIntent. Non-social
 * notification ids and the social message id live in the service's SharedPreferences, which
 * preferences and ids read back.
 */
package com.tellalio.android.argus.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.drawer.NotificationsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes delivered to MyGcmListenerService: shown, opened or dismissed through
 * GcmOnNotificationActionReceiver, and listed on the notifications screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    private final Application mApplication = RuntimeEnvironment.getApplication();
    /**
     * Created once per test instance, so all pushes in a test go to the same service.
     */
    private final MyGcmListenerService mService = Robolectric.buildService(MyGcmListenerService.class).create().get();
    private final ShadowNotificationManager mNotifications = shadowOf(
            (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Delivers a push as the push service would; the clock moves on so each gets its own id. */
    private void push(String from, long ts, String alert, String url) {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        Bundle data = new Bundle();
        data.putString("from", from);
        data.putString("ts", String.valueOf(ts));
        // A null url is written as JSON null rather than a quoted string; the alert is inserted
        // unescaped, so it must not contain quotes.
        data.putString("aps", "{\"alert\":\"" + alert + "\",\"url\":" + (url == null ? "null" : "\"" + url + "\"") + "}");
        mService.onMessageReceived("gcm", data);
    }

    private Intent receiverIntent(Notification notification, boolean clicked) {
        // The saved intent is the one inside the PendingIntent, which the test delivers to the
        // receiver by hand.
        return shadowOf(clicked ? notification.contentIntent : notification.deleteIntent).getSavedIntent();
    }

    @Test
    public void showsPushesGroupsSocialOnesKeepsThreeOthersAndDropsThemWithoutSession() {
        mServer.signIn("ann@example.com");
        for (int i = 1; i <= 5; i++) {
            push("u" + i, i, "Bob liked " + i, DeepLinkUtils.SCHEME + "://checkin/1/likes");
        }
        // All five like pushes fold into one social notification.
        assertEquals(1, mNotifications.size());
        Notification social = mNotifications.getAllNotifications().get(0);
        assertEquals("5 new messages", social.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        CharSequence[] lines = social.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // The lines list the newest four first, then "and more", while the summary still counts
        // five.
        assertEquals(Arrays.asList("Bob liked 5", "Bob liked 4", "Bob liked 3", "Bob liked 2", "and more"),
                Arrays.asList(lines).stream().map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));

        for (int i = 1; i <= 4; i++) {
            push("u" + i, i, "Message " + i, DeepLinkUtils.SCHEME + "://myactivity");
        }
        // Of four other pushes only the newest three keep their own notification, so Message 1 is
        // gone; the social one stays.
        assertEquals(new HashSet<>(Arrays.asList("5 new messages", "Message 2", "Message 3", "Message 4")), texts());

        Bundle dataChanged = new Bundle();
        dataChanged.putString("data_changed", "1");
        // Clearing first makes the next recorded service start the one caused by this push.
        shadowOf(mApplication).clearStartedServices(); // the app's start started the step counting
        mService.onMessageReceived("gcm", dataChanged);
        Intent sync = shadowOf(mApplication).getNextStartedService();
        assertEquals(CheckInsSyncService.class.getName(), sync.getComponent().getClassName());
        // A data_changed push shows nothing; it asks the sync service to LOAD NEWER.
        assertEquals("LOAD NEWER", sync.getStringExtra("ACTION TYPE"));

        SessionController.setDefaultSession(null);
        push("u9", 9, "Late", DeepLinkUtils.SCHEME + "://myactivity");
        // With no session the push is dropped, so the count stays at 4.
        assertEquals(4, mNotifications.size());
    }

    @Test
    public void openingANotificationFollowsItsLinkAndDismissingClearsItsBookkeeping() {
        mServer.signIn("ann@example.com");
        String likes = DeepLinkUtils.SCHEME + "://checkin/1/likes";
        push("u1", 1, "Bob liked it", likes);
        // Opening the social notification starts ParseDeepLinkActivity with the link as data and
        // removes the stored social message id.
        new GcmOnNotificationActionReceiver().onReceive(mApplication, receiverIntent(mNotifications.getAllNotifications().get(0), true));
        Intent opened = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(ParseDeepLinkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(likes, opened.getDataString());
        assertFalse(preferences().contains(MyGcmListenerService.SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID));

        push("u2", 2, "No link", null);
        // A push with no url opens the launcher screen instead.
        new GcmOnNotificationActionReceiver().onReceive(mApplication, receiverIntent(find("No link"), true));
        assertEquals(LaunchHelper.getLauncherClass().getName(),
                shadowOf(mApplication).getNextStartedActivity().getComponent().getClassName());

        push("u3", 3, "Dismissed", DeepLinkUtils.SCHEME + "://myactivity");
        Intent dismissed = receiverIntent(find("Dismissed"), false);
        // The delete intent carries the notification id, which must be in the stored id list
        // before the dismissal and gone after it.
        String id = String.valueOf(dismissed.getIntExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, 0));
        assertTrue(ids().contains(id));
        new GcmOnNotificationActionReceiver().onReceive(mApplication, dismissed);
        assertFalse(ids().contains(id));
        // Dismissing starts no activity.
        assertNull(shadowOf(mApplication).getNextStartedActivity());
    }

    @Test
    public void notificationsLinkListsReceivedNotificationsNewestFirstAndOpensTheirLinks() {
        mServer.signIn("ann@example.com");
        // ts values of 1000 and 2000 are read as milliseconds, as the formatted row timestamp
        // shows.
        push("u1", 1000, "First", DeepLinkUtils.SCHEME + "://myactivity");
        push("u2", 2000, "Second", DeepLinkUtils.SCHEME + "://myactivity");

        ParseDeepLinkActivity.launchDeepLinkActivity(mApplication, DeepLinkUtils.URI_NOTIFICATIONS);
        Intent list = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), list.getComponent().getClassName());
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, list).setup().get();
        ListView listView = activity.findViewById(R.id.notifications_list);
        // Both pushes are listed, newest first; the avatar tag holds the sender from "from".
        assertEquals(2, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Second", ((TextView) row.findViewById(R.id.listview_notification_message)).getText().toString());
        assertEquals("u2", row.findViewById(R.id.listview_notification_avatar).getTag());
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(2000)),
                ((TextView) row.findViewById(R.id.listview_notification_timestamp)).getText().toString());

        row.performClick();
        // Clicking a row follows its myactivity link to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private SharedPreferences preferences() {
        return mApplication.getSharedPreferences(MyGcmListenerService.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private String ids() {
        // An empty string when no id was ever stored.
        return preferences().getString(MyGcmListenerService.SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS, "");
    }

    private Notification find(String text) {
        for (Notification notification : mNotifications.getAllNotifications()) {
            if (text.equals(shadowOf(notification).getContentText().toString())) {
                return notification;
            }
        }
        // Null when no notification shows that text.
        return null;
    }

    private Set<String> texts() {
        // A set, so equal texts collapse into one entry.
        Set<String> texts = new HashSet<>();
        for (Notification notification : mNotifications.getAllNotifications()) {
            texts.add(shadowOf(notification).getContentText().toString());
        }
        return texts;
    }
}
