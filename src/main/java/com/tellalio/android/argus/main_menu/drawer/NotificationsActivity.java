/*
 * Loads the stored notifications once in onCreate and lists them through NotificationAdapter. On
 * stop, it records the first one's timestamp as seen in NotificationDatabase.
 */
package com.tellalio.android.argus.main_menu.drawer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Notification;

import java.util.List;

/**
 * The received notifications, newest first; a tap opens a notification's link.
 */
public class NotificationsActivity extends AppCompatActivity {

    private NotificationDatabase mNotificationDatabase;
    private List<Notification> mNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        mNotificationDatabase = new NotificationDatabase(this);
        // The list comes back newest first, which onStop relies on when it takes element 0 as the
        // newest.
        mNotifications = mNotificationDatabase.getNotifications();
        ListView listView = findViewById(R.id.notifications_list);
        listView.setAdapter(new NotificationAdapter(this, mNotifications, mNotificationDatabase));
    }

    /**
     * Leaving the screen marks the shown notifications as seen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // With no notifications, the seen timestamp is left as it was.
        if (!mNotifications.isEmpty()) {
            mNotificationDatabase.setTimestamp(mNotifications.get(0).getTimestamp());
        }
    }
}
