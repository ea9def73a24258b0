package com.facebook.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for Facebook's In-App Notifications library (not served): a push that carries a card
 * ("fb_push_card") is posted as a plain notification opening the given intent; the card itself is
 * not drawn.
 */
public class NotificationsManager {

    private static final String CARD_KEY = "fb_push_card";

    public static boolean canPresentCard(Bundle data) {
        return data != null && data.containsKey(CARD_KEY);
    }

    public static void presentNotification(Context context, Bundle data, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(CARD_KEY.hashCode(), builder.build());
    }
}
