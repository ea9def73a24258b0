package com.tellalio.android.argus.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Logs the opening of a push notification to Facebook App Events (push campaigns).
 */
public class FacebookCampaignHelper {

    public static void logPushNotificationOpened(Intent intent, Context context) {
        Bundle payload = intent.getExtras();
        if (payload != null) {
            AppEventsLogger.newLogger(context).logPushNotificationOpen(payload, intent.getAction());
        }
    }
}
