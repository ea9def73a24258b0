package com.tellalio.android;

import android.app.Application;
import android.content.Intent;

import com.facebook.FacebookSdk;

import com.tellalio.android.argus.gcm.MyGcmListenerService;
import com.tellalio.android.argus.main_menu.drawer.NotificationDatabase;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.legacy.LegacyInstantHeartRateDatabaseHelper;
import com.tellalio.android.argus.tracking.steps.StepCountingService;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ProcessUtils;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;

/**
 * The app's Application: gives static callers the context and installs the file logger, so that
 * log lines land in rolling files in the logs folder, one set per process; starts the Facebook SDK.
 * Where the older Instant Heart Rate app left its database, its measurements and sign-in are taken over.
 * Then it starts Picasso, downloads the remote settings, reads the user's premium status and starts
 * the step counting.
 */
public class TellalioApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContextProvider.setApplicationContext(this);
        Log.addLogger(new FileLoggerWrapper(java.util.logging.Logger.getLogger("argus"),
                ProcessUtils.getProcessName(this), FileUtils.createExternalStorageFilePath("/logs") + "/%s_%s_%d.log"));
        // App Events (AppEventsLogger) need the SDK started; its app id is the manifest's meta-data.
        FacebookSdk.sdkInitialize(this);
        new LegacyInstantHeartRateDatabaseHelper(this).migrateIfPresent();
        PicassoHttps.init(this);
        AZB.fetch(this);
        MyGcmListenerService.addOnNotificationReceivedObserver(NotificationDatabase.RECEIVED_OBSERVER);
        new PremiumStatusHandler().checkUserStatus(SessionController.getDefaultSession());
        startService(new Intent(this, StepCountingService.class));
    }
}
