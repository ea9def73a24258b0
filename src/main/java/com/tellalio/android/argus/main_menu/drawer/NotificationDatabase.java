/*
 * Stores the received notifications as one JSON array string in a private preferences file, plus
 * the timestamp of the newest one the user has seen. add reads the whole list, appends to it and
 * writes it all back. getNotifications parses the list and sorts it by timestamp, newest first; a
 * missing or unreadable string gives an empty list.
 */
package com.tellalio.android.argus.main_menu.drawer;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.Notification;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The received notifications (kept as JSON in preferences) and the time they were last seen.
 */
public class NotificationDatabase {

    private static final String LOG_TAG = "NotificationDatabase";

    private static final String PREFERENCES_NAME = "Notifications";
    private static final String KEY_NOTIFICATIONS = "Notifications";
    private static final String KEY_TIMESTAMP = "SeenTimestamp";

    /**
     * Keeps every notification MyGcmListenerService parses (TellalioApplication registers it).
     */
    public static final Observer<Notification> RECEIVED_OBSERVER = (observable, notification) ->
            new NotificationDatabase(ApplicationContextProvider.getApplicationContext()).add(notification);

    private final SharedPreferences mPreferences;

    public NotificationDatabase(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void add(Notification notification) {
        // The stored order does not matter, since every read sorts again.
        List<Notification> notifications = getNotifications();
        notifications.add(notification);
        try {
            // apply writes to disk in the background, but the in-memory preferences update at
            // once, so a later read in this process sees the new list.
            mPreferences.edit().putString(KEY_NOTIFICATIONS,
                    ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(notifications)).apply();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not save notification!", e);
        }
    }

    /**
     * Newest first.
     */
    public synchronized List<Notification> getNotifications() {
        List<Notification> notifications = new ArrayList<>();
        String json = mPreferences.getString(KEY_NOTIFICATIONS, null);
        if (json != null) {
            try {
                // On a parse failure the empty list from above stays, so an unreadable string
                // reads as no notifications, and the next add writes back just the new one.
                notifications = ObjectMapperProvider.getSharedJsonInstance().readValue(json,
                        new TypeReference<List<Notification>>() {});
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Could not read notifications!", e);
            }
        }
        // Comparing b to a gives descending order: timestamps 5, 9, 7 come out as 9, 7, 5.
        Collections.sort(notifications, (a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        return notifications;
    }

    /**
     * The time of the newest notification the user has seen.
     */
    public long getTimestamp() {
        // 0 until setTimestamp is first called.
        return mPreferences.getLong(KEY_TIMESTAMP, 0);
    }

    public void setTimestamp(long timestamp) {
        mPreferences.edit().putLong(KEY_TIMESTAMP, timestamp).apply();
    }
}
