/*
 * Receives GCM push messages and, only while a session exists, turns them into system
 * notifications, recording what is shown in a private SharedPreferences file that
 * GcmOnNotificationActionReceiver also edits. Facebook card payloads go to NotificationsManager.
 * Other messages may first start a check-in sync, then either post a plain "silent" notification
 * when neither "aps" nor "data" is present, or are parsed into a Notification model, passed to
 * registered observers and displayed. Social messages (URL containing "comments" or "likes", API
 * 16+) accumulate into one grouped notification under a stored id. Other notifications each get a
 * clock-based id, and only the three newest are kept. Id and message lists are stored as JSON
 * array strings through the static helpers.
 */
package com.tellalio.android.argus.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Aps;
import com.tellalio.android.argus.api.model.Notification;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.Observer;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MyGcmListenerService extends GcmListenerService {

    private static final String LOG_TAG = "MyGcmListenerService";

    private static final String DATA_CHANGED_KEY = "data_changed";

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BODY = "body";

    /**
     * Maximum number of non-social notifications left on screen; showAndroidNotification cancels
     * the oldest beyond this.
     */
    private static final int OTHER_NOTIFICATIONS_LIMIT = 3;

    /**
     * Maximum number of message lines kept for the grouped social notification; the stored count
     * may exceed it, which adds an extra "and more" line.
     */
    private static final int SOCIAL_NOTIFICATION_LINES_LIMIT = 4;

    /**
     * These names and keys are read and cleared by GcmOnNotificationActionReceiver, so renaming
     * one here breaks the cleanup on tap or dismissal.
     */
    public static final String SHARED_PREFERENCES_NAME = "GcmNotifications";
    public static final String SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID = "SocialMessagesId";
    public static final String SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES = "NewSocialMessages";
    public static final String SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES_COUNT = "NewSocialMessagesCount";
    public static final String SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS = "OtherNotificationsIds";

    private static final String SOCIAL_NOTIFICATION_GROUP = "si.modula.android.instantheartratf:social";

    /**
     * Static, so observers registered from anywhere share it across service instances; every
     * parsed non-silent message is sent to them before it is displayed.
     */
    private static LooperAwareObservable<Notification> sLooperAwareObservable = new LooperAwareObservable<>();

    /**
     * Registers without a Looper; how delivery is then scheduled is decided by
     * LooperAwareObservable.
     */
    public static void addOnNotificationReceivedObserver(Observer<Notification> observer) {
        sLooperAwareObservable.addObserver(observer, null);
    }

    public static void addOnNotificationReceivedObserver(Observer<Notification> observer, Looper looper) {
        sLooperAwareObservable.addObserver(observer, looper);
    }

    public static void deleteOnNotificationReceivedObserver(Observer<Notification> observer) {
        sLooperAwareObservable.deleteObserver(observer);
    }

    /**
     * Appends to the caller's list without clearing it. A missing key, or JSON that fails to
     * parse, leaves the list as it was, and a parse failure also logs a warning. For example, the
     * stored string "[30,20]" appends 30 then 20.
     */
    public static void getIntArrayIntoListFromSharedPreferences(SharedPreferences preferences, String key, List<Integer> to) {
        String idsString = preferences.getString(key, null);
        if (idsString != null) {
            try {
                ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
                int[] idsArray = objectMapper.readValue(idsString, int[].class);
                if (idsArray != null && idsArray.length > 0) {
                    for (int i : idsArray) {
                        to.add(i);
                    }
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "Could not deserialize int array for property \"" + key + "\"!", e);
            }
        }
    }

    /**
     * Only stages the JSON string (e.g. [40,30,20]) on the editor, so the caller must apply it. If
     * serialization throws, the key keeps its previous value.
     */
    public static void putListAsIntArrayIntoSharedPreference(SharedPreferences.Editor editor, String key, List<Integer> list) {
        try {
            ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
            String idsString = objectMapper.writeValueAsString(list);
            editor.putString(key, idsString);
        } catch (Throwable e) {
            Log.w(LOG_TAG, "Could not serialize int array for property \"" + key + "\"!", e);
        }
    }


    /**
     * String counterpart of the int reader, with the same append-only and failure behaviour.
     */
    public static void getStringArrayIntoListFromSharedPreferences(SharedPreferences preferences, String key, List<String> to) {
        String idsString = preferences.getString(key, null);
        if (idsString != null) {
            try {
                ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
                String[] idsArray = objectMapper.readValue(idsString, String[].class);
                if (idsArray != null && idsArray.length > 0) {
                    for (String s : idsArray) {
                        to.add(s);
                    }
                }
            } catch (Throwable e) {
                Log.w(LOG_TAG, "Could not deserialize string array for property \"" + key + "\"!", e);
            }
        }
    }

    /**
     * String counterpart of the int writer; the caller must apply the editor.
     */
    public static void putListAsStringArrayIntoSharedPreference(SharedPreferences.Editor editor, String key, List<String> list) {
        try {
            ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
            String idsString = objectMapper.writeValueAsString(list);
            editor.putString(key, idsString);
        } catch (Throwable e) {
            Log.w(LOG_TAG, "Could not serialize string array for property \"" + key + "\"!", e);
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {

        Session session = null;

        // Any exception while loading the session is treated like having no session, so the
        // message is dropped below.
        try {
            session = SessionController.getDefaultSession();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not get session data!", e);
        }

        if (session == null) {
            Log.w(LOG_TAG, "User not logged in! Notification skipped!");
            return;
        }

        // Facebook card payloads are checked first and shown by the Facebook SDK with MainActivity
        // as the target, bypassing all bookkeeping below.
        if (NotificationsManager.canPresentCard(data)) {
            NotificationsManager.presentNotification(this, data, new Intent(getApplicationContext(), MainActivity.class));
        } else if (!data.isEmpty()) {
            handleGcmMessage(data);
        } else {
            Log.w(LOG_TAG, "Received new push notification  with no extras!");
        }
    }

    /**
     * Mutates the bundle: each recognised key is removed as it is consumed, so
     * createNotificationFromBundle can warn about whatever is left over.
     */
    private void handleGcmMessage(Bundle data) {

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // The key is removed so it is not reported as unhandled later; its presence starts
        // CheckInsSyncService with the "LOAD NEWER" action type.
        if (data.containsKey(DATA_CHANGED_KEY)) {
            data.remove(DATA_CHANGED_KEY);
            Intent loadNewerCheckInsIntent = new Intent(this, CheckInsSyncService.class);
            loadNewerCheckInsIntent.putExtra("ACTION TYPE", "LOAD NEWER");
            startService(loadNewerCheckInsIntent);
        }

        // The silent path skips model parsing and the observers entirely.
        if (!data.containsKey("aps") && !data.containsKey("data")) {
            Log.d(LOG_TAG, "Received new silent push notification (without aps)");
            showSilentNotification(data);
        } else {
            Notification notification = createNotificationFromBundle(data);
            sLooperAwareObservable.notifyObservers(notification);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Below API 16, or for non-social URLs, each message gets its own notification instead
            // of the grouped one.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && isSocialNotification(notification)) {

                showSocialNotification(sharedPreferences, notification, notificationManager);

            } else {
                showAndroidNotification(sharedPreferences, notification, notificationManager, data);
            }


        }
    }

    private void showSocialNotification(SharedPreferences sharedPreferences, Notification notification, NotificationManager notificationManager) {
        // The clock value is used only when no social id is stored; once one is stored, every
        // later social message reuses it, so notify replaces the existing grouped notification.
        // The cast keeps the low 32 bits of the millisecond time, so the id can be negative.
        int notificationId = (int) System.currentTimeMillis();
        notificationId = sharedPreferences.getInt(SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID, notificationId);

        android.app.Notification androidNotification = createSocialAndroidNotification(notificationId,
                sharedPreferences, notification);

        // The id is stored only after a notification is built, so the receiver can later match a
        // tap or dismissal against it.
        if (androidNotification != null) {
            notificationManager.notify(notificationId, androidNotification);
            sharedPreferences.edit().putInt(SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID, notificationId).apply();
        }
    }

    private void showAndroidNotification(SharedPreferences sharedPreferences, Notification notification, NotificationManager
            notificationManager, Bundle data) {
        int notificationId = (int) System.currentTimeMillis();
        android.app.Notification androidNotification = createNewAndroidNotification(notificationId, notification, data);

        LinkedList<Integer> otherNotificationsIds = new LinkedList<>();
        getIntArrayIntoListFromSharedPreferences(sharedPreferences, SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS,
                otherNotificationsIds);

        // The newest id goes first so trimming from the end drops the oldest. For example, stored
        // [30,20,10] plus new 40 gives [40,30,20,10]; size 4 exceeds 3, so 10 is removed and its
        // notification cancelled.
        otherNotificationsIds.addFirst(notificationId);

        while (otherNotificationsIds.size() > OTHER_NOTIFICATIONS_LIMIT) {
            int oldNotificationId = otherNotificationsIds.removeLast();
            notificationManager.cancel(oldNotificationId);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        putListAsIntArrayIntoSharedPreference(editor, SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS,
                otherNotificationsIds);
        editor.apply();

        // Posted after the trimmed list is staged, so the list already includes this id.
        notificationManager.notify(notificationId, androidNotification);
    }

    private void showSilentNotification(Bundle extras) {
        // The Facebook SDK is initialised before AppEventsLogger is created below.
        FacebookSdk.sdkInitialize(getApplicationContext());

        Context context = getApplicationContext();
        // The whole remaining extras bundle travels under "push", and it is read back below for
        // analytics.
        Intent launchIntent = new Intent(context, LaunchHelper.getLauncherClass())
                .setAction(Intent.ACTION_VIEW)
                .putExtra("push", extras);
        String title = extras.getString(EXTRA_TITLE);
        String body = extras.getString(EXTRA_BODY);

        // Nothing is shown when both title and body are empty; if only one is empty, it falls back
        // to the app name or the unknown-message text.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(body)) {

            Bundle pushData = launchIntent.getBundleExtra("push");
            if (pushData != null) {
                // Logging push notification received to Facebook analytics
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                logger.logPushNotificationOpen(pushData, launchIntent.getAction());
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
                            .setContentText(TextUtils.isEmpty(body) ? getString(R.string.notification_unknown_message) : body)
                            .setAutoCancel(true)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id means each silent notification replaces the previous one. The
            // PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so its extras become the
            // latest payload.
            notificationManager.notify(123, builder.build());
        }
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Both branches return the same drawable, so the icon is identical on every API level.
        return useWhiteIcon ? R.drawable.ic_argus : R.drawable.ic_argus;
    }

    /**
     * Reads each known key and removes it. "ts" and "timeout" default to 0 when missing or
     * unparsable. A URL from "aps" replaces the top-level "url", and "data" is parsed after "aps",
     * so when both are present the "data" object and its URL win. If a parse throws before the
     * assignment, the earlier URL stays. "title" and "body" are not removed here, so they are
     * logged as unhandled yet still read later.
     */
    private Notification createNotificationFromBundle(Bundle data) {
        String notificationType = data.getString("type");
        data.remove("type");

        String notificationSubType = data.getString("subtype");
        data.remove("subtype");

        String from = data.getString("from");
        data.remove("from");

        long ts = 0;
        try {
            ts = Long.parseLong(data.getString("ts", "0"));
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not parse property \"ts\"!", e);
        }
        data.remove("ts");

        String url = data.getString("url");
        data.remove("url");

        List<String> tags = data.getStringArrayList("tags");
        data.remove("tags");

        long timeout = 0;
        try {
            timeout = Long.parseLong(data.getString("timeout", "0"));
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not parse property \"timeout\"!", e);
        }
        data.remove("timeout");

        List<String> images = data.getStringArrayList("images");
        data.remove("images");

        Aps aps = null;
        if (data.containsKey("aps")) {
            ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
            try {
                JsonNode node = objectMapper.readTree(data.getString("aps"));
                aps = objectMapper.treeToValue(node, Aps.class);
                url = aps.getURL();
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could extract property \"aps\" from notification!", e);
            }
            data.remove("aps");
        }

        if (data.containsKey("data")) {
            ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
            try {
                JsonNode node = objectMapper.readTree(data.getString("data"));
                aps = objectMapper.treeToValue(node, Aps.class);
                url = aps.getURL();
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could extract property \"data\" from notification!", e);
            }
            data.remove("data");
        }

        if (data.size() > 0) {
            Set<String> extraKeys = data.keySet();
            for (String extraKey : extraKeys) {
                // This key is excluded from the unhandled-property warning.
                if (!"android.support.content.wakelockid".equals(extraKey)) {
                    Log.w(LOG_TAG, "Property \"" + extraKey + "\" with value \"" + data.get(extraKey) + "\" has not " +
                            "been handled!");
                }
            }
        }

        return new Notification(notificationType, notificationSubType, from, ts, url, tags, timeout,
                images, aps);
    }

    private static boolean isSocialNotification(Notification notification) {
        final String url = notification.getURL();
        // True when the URL contains either substring, e.g. a URL with a "comments" path segment.
        return notification != null && !TextUtils.isEmpty(url) && (url.contains("comments") || url.contains("likes"));
    }

    /**
     * Returns null when the URL is not social. The stored count keeps counting messages trimmed
     * from the line list. For example, 4 stored lines with a count of 4 plus a new alert give a
     * count of 5; the list is trimmed back to 4 lines, an "and more" line is added, and the
     * summary shows 5. An empty or missing alert leaves the count and lines unchanged.
     */
    private android.app.Notification createSocialAndroidNotification(int notificationId, SharedPreferences sharedPreferences,
                                                                     Notification notification) {
        android.app.Notification androidNotification = null;
        final String url = notification.getURL();
        if (!TextUtils.isEmpty(url) && (url.contains("comments") || url.contains("likes"))) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(getNotificationIcon());
            builder.setTicker(null);

            int newSocialMessagesCount = sharedPreferences.getInt(SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES_COUNT, 0);
            LinkedList<String> newSocialMessages = new LinkedList<>();
            getStringArrayIntoListFromSharedPreferences(sharedPreferences, SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES, newSocialMessages);

            String newMessage = null;
            if (notification.getAps() != null) {
                newMessage = notification.getAps().getAlert();
                if (!TextUtils.isEmpty(newMessage)) {
                    newSocialMessagesCount++;
                    newSocialMessages.addFirst(newMessage);
                }
            }

            while (newSocialMessages.size() > SOCIAL_NOTIFICATION_LINES_LIMIT) {
                newSocialMessages.removeLast();
            }

            Intent notificationClickedIntent = new Intent(this, GcmOnNotificationActionReceiver.class);
            notificationClickedIntent.putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, notificationId);
            notificationClickedIntent.setAction(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CLICKED);

            Intent notificationDeletedIntent = new Intent(this, GcmOnNotificationActionReceiver.class);
            notificationDeletedIntent.putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, notificationId);
            notificationDeletedIntent.setAction(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CANCELLED);

            NotificationCompat.Style style = null;
            Uri dataUri;
            // With more than one message the content text becomes the summary and a tap opens the
            // notifications list; a single message shows its alert and opens its own URL.
            if (newSocialMessagesCount > 1) {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for (String message : newSocialMessages) {
                    inboxStyle.addLine(message);
                }
                if (newSocialMessagesCount > SOCIAL_NOTIFICATION_LINES_LIMIT) {
                    inboxStyle.addLine(getString(R.string.notification_and_more));
                }
                inboxStyle.setBigContentTitle(getString(R.string.app_name));
                String summary = getString(R.string.notification_x_new_messages, newSocialMessagesCount);
                inboxStyle.setSummaryText(summary);
                newMessage = summary;
                style = inboxStyle;
                dataUri = DeepLinkUtils.URI_NOTIFICATIONS;
            } else {
                if (!TextUtils.isEmpty(url)) {
                    dataUri = Uri.parse(notification.getURL());
                } else {
                    dataUri = DeepLinkUtils.URI_NOTIFICATIONS;
                }
            }
            // Reached when the alert was empty, or when aps was null with a count of at most 1.
            if (newMessage == null) {
                newMessage = getString(R.string.notification_unknown_message);
            }

            // Both intents carry the same data and request code but differ in action, so they
            // yield two distinct PendingIntents rather than one overwriting the other.
            notificationClickedIntent.setData(dataUri);
            notificationDeletedIntent.setData(dataUri);

            // Store data to SharedPreferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored before building, so the receiver's clearing on tap or dismissal resets the
            // accumulation for the next group.
            putListAsStringArrayIntoSharedPreference(editor, SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES, newSocialMessages);
            editor.putInt(SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES_COUNT, newSocialMessagesCount);
            editor.apply();

            // This is the only notification in the group, so it is marked as its own group
            // summary.
            builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(newMessage)
                    .setGroup(SOCIAL_NOTIFICATION_GROUP)
                    .setGroupSummary(true);

            if (style != null) {
                builder.setStyle(style);
            }

            PendingIntent notificationClickedPendingIntent = PendingIntent.getBroadcast(this, notificationId, notificationClickedIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(notificationClickedPendingIntent);

            PendingIntent notificationCancelledPendingIntent = PendingIntent.getBroadcast(this, notificationId,
                    notificationDeletedIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDeleteIntent(notificationCancelledPendingIntent);

            builder.setDefaults(android.app.Notification.DEFAULT_LIGHTS);
            builder.setAutoCancel(true);

            androidNotification = builder.build();

        }

        return androidNotification;
    }

    /**
     * Both receiver intents carry the clock-based id so the receiver can remove it from the stored
     * id list.
     */
    private android.app.Notification createNewAndroidNotification(int notificationId, Notification notification, Bundle data) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(getNotificationIcon());
        builder.setTicker(null);

        builder.setContentTitle(createNotificationTitle(data));
        builder.setContentText(createNotificationMessage(notification, data));

        Intent notificationClickedIntent = new Intent(this, GcmOnNotificationActionReceiver.class);
        notificationClickedIntent.putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, notificationId);
        notificationClickedIntent.setAction(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CLICKED);

        Intent notificationDeletedIntent = new Intent(this, GcmOnNotificationActionReceiver.class);
        notificationDeletedIntent.putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, notificationId);
        notificationDeletedIntent.setAction(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CANCELLED);

        // A deep link is attached only when an Aps model was parsed and has a URL; otherwise the
        // tap broadcast has no data, and the receiver opens the launcher class.
        if (notification.getAps() != null) {
            if (!TextUtils.isEmpty(notification.getURL())) {
                Uri dataUri = Uri.parse(notification.getURL());
                notificationClickedIntent.setData(dataUri);
            }
        }

        PendingIntent notificationClickedPendingIntent = PendingIntent.getBroadcast(this, notificationId, notificationClickedIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(notificationClickedPendingIntent);

        PendingIntent notificationCancelledPendingIntent = PendingIntent.getBroadcast(this, notificationId, notificationDeletedIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(notificationCancelledPendingIntent);

        builder.setAutoCancel(true);
        builder.setDefaults(android.app.Notification.DEFAULT_LIGHTS);

        return builder.build();
    }

    /**
     * Falls back from the bundle's "body" to the aps alert, then to the unknown-message text.
     */
    private CharSequence createNotificationMessage(Notification notification, Bundle data) {
        String message = data.getString(EXTRA_BODY);
        if (TextUtils.isEmpty(message)) {
            if (notification.getAps() != null && !TextUtils.isEmpty(notification.getAps().getAlert())) {
                message = notification.getAps().getAlert();
            } else {
                message = getString(R.string.notification_unknown_message);
            }
        }
        return message;
    }

    /**
     * Uses the bundle's "title", or the app name when it is missing or empty.
     */
    private CharSequence createNotificationTitle(Bundle data) {
        String title = data.getString(EXTRA_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        return title;
    }
}
