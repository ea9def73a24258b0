package com.tellalio.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Global event bus based on {@link android.support.v4.content.LocalBroadcastManager}.
 * <pre>
 * the tellalio eventbus sends different intents to notify the system about updated data
 *
 * checkin - sent when a checkin is added to / updated in DB
 * profileUpdated - sent when the profile of a user is changed
 * settingsDownloadedEvent - sent when the settings like thresholds are downloaded and changed
 * </pre>
 */
public class TellalioEventBus {

    private static final String TAG = TellalioEventBus.class.getSimpleName();

    public static final String CHECKIN_REFRESH_NEEDED = "checkin";

    public static final String PROFILE_UPDATED = "profileUpdated";

    public static final String CHECKIN_LOAD_FINISHED = "checkinLoadFinished";

    public static void settingsDownloaded(final Context context) {
        new Handler().postDelayed(() -> sendIntent("settingsDownloadedEvent", context), 4000);
    }

    public static void checkinSyncRequired(Context context) {
        sendIntent(CHECKIN_REFRESH_NEEDED, context);
    }

    public static void initialCheckinLoadFinished(Context context) {
        sendIntent(CHECKIN_LOAD_FINISHED, context);
    }

    private static void sendIntent(String intentType, Context context) {
        if (context != null) {
            Intent i = new Intent();
            i.setAction(intentType);
            Log.d(TAG, "sendIntent: " + intentType);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }

    public static void profileUpdated(Context context) {
        sendIntent(PROFILE_UPDATED, context);
    }
}
