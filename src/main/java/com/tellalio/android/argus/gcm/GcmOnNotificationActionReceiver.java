/*
 * Handles the broadcasts fired when a notification posted by MyGcmListenerService is tapped or
 * dismissed, and keeps the bookkeeping in the shared "GcmNotifications" preferences in step. If
 * the broadcast's id equals the stored grouped social id, the collected social messages, their
 * count and the id are cleared, so the next social message starts a fresh group. Otherwise the id
 * is dropped from the stored list of other notification ids. A tap then opens the deep link
 * activity with the intent's data, or the launcher class when no data is attached, and reports the
 * open through FacebookCampaignHelper.
 */
package com.tellalio.android.argus.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.utils.Log;

import java.util.LinkedList;

public class GcmOnNotificationActionReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "GcmOnNotificationActionReceiver";

    public static final String ACTION_NOTIFICATION_CLICKED = "si.modula.android.instantheartratf.NotificationClicked";

    public static final String ACTION_NOTIFICATION_CANCELLED = "si.modula.android.instantheartratf.NotificationCancelled";

    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(MyGcmListenerService.SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);

            // With no social id stored this yields 0, and a broadcast without the id extra yields
            // -1, so that case falls to the else branch.
            final int socialMessagesId = sharedPreferences.getInt(MyGcmListenerService.SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID,
                    0);
            int intentNotificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
            if (socialMessagesId == intentNotificationId) {
                sharedPreferences.edit()
                        .remove(MyGcmListenerService.SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES)
                        .remove(MyGcmListenerService.SHARED_PREFERENCES_KEY_NEW_SOCIAL_MESSAGES_COUNT)
                        .remove(MyGcmListenerService.SHARED_PREFERENCES_KEY_SOCIAL_MESSAGES_ID).apply();
            } else {
                LinkedList<Integer> otherNotificationIds = new LinkedList<>();
                MyGcmListenerService.getIntArrayIntoListFromSharedPreferences(
                        sharedPreferences,
                        MyGcmListenerService.SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS,
                        otherNotificationIds);
                // Integer.valueOf selects remove(Object), so the id value is removed rather than
                // the element at that index; an id not in the list leaves it unchanged.
                otherNotificationIds.remove(Integer.valueOf(intentNotificationId));

                // The pruned list is written back whole; if the key was never stored this writes
                // an empty JSON array.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                MyGcmListenerService.putListAsIntArrayIntoSharedPreference(editor,
                        MyGcmListenerService.SHARED_PREFERENCES_KEY_OTHER_NOTIFICATIONS_IDS,
                        otherNotificationIds);
                editor.apply();
            }
            // A dismissal (the cancelled action) only needs the bookkeeping above, so only a tap
            // launches anything.
            if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context has no
                    // activity task to start into.
                    context.startActivity(new Intent(context, ParseDeepLinkActivity.class).setData(intent.getData()).setFlags
                            (Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Log.w(LOG_TAG, "Notification without data received... Launching MainActivity instead of DeepLinkActivity!");
                    // Here the intent has no data, so setData passes null; CLEAR_TOP with
                    // SINGLE_TOP brings an existing launcher activity forward instead of stacking
                    // a new one.
                    context.startActivity(new Intent(context, LaunchHelper.getLauncherClass()).setData(intent.getData()).setFlags
                            (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                FacebookCampaignHelper.logPushNotificationOpened(intent, context);
            }
        }
    }
}
