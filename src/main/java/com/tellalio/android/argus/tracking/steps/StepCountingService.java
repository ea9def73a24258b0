/*
 * A started, sticky, unbound service. onCreate registers a receiver for three broadcasts and
 * decides from the stored settings whether the pedometer runs; each broadcast repeats that
 * decision or redraws the notification. Readings arrive through onStepCounterInterfaceChanged,
 * which turns the pedometer's running total into steps since the first reading of the current day
 * and shows them. The notification appears only while a pedometer counter exists and is cancelled
 * when counting stops.
 */
package com.tellalio.android.argus.tracking.steps;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.tracking.steps.interfaces.OnStepCounterInterfaceChangedListener;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterInterface;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterSmotion;
import com.tellalio.android.argus.utils.datetime.DateUtils;

/**
 * Counts the user's steps with the phone's pedometer while step counting is on and Google Fit is
 * not the chosen counter (Fit is not served here, so then nothing is counted), following the
 * step-counting settings' broadcasts. The pedometer's counts since boot become the steps of the
 * day, shown in an ongoing notification while that is on.
 */
public class StepCountingService extends Service implements OnStepCounterInterfaceChangedListener {
    private static final String ACTION_TOGGLED = "com.tellalio.android.argus.service_step_counting_toggled";
    private static final String ACTION_METHOD_CHANGED = "com.tellalio.android.argus.service_step_counting_method_changed";
    private static final String ACTION_NOTIFICATION_CHANGED = "com.tellalio.android.argus.service_step_notification_visibility_changed";
    /**
     * The same id is used to post and to cancel, so a cancel removes the one notification posted
     * here.
     */
    private static final int NOTIFICATION_ID = 124;

    /**
     * Null whenever nothing is counting; showSteps uses it to decide whether a notification may be
     * shown.
     */
    private StepCounterSmotion mStepCounter;
    /**
     * -1 marks no reading yet, so the first reading whose day differs from it takes the day's
     * base.
     */
    private long mDay = -1;
    private long mDayBase;
    private long mSteps;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NOTIFICATION_CHANGED.equals(intent.getAction())) {
                // The extra defaults to true; even then nothing is shown unless a counter is
                // running.
                showSteps(intent.getBooleanExtra("notificationVisible", true));
            } else if (ACTION_METHOD_CHANGED.equals(intent.getAction())) {
                // The Google Fit choice comes from the extra, defaulting to the pedometer.
                updateCounting(intent.getBooleanExtra("googleFit", false));
            } else {
                // The toggled broadcast carries no extra, so the stored Google Fit choice is read
                // again.
                updateCounting(SharedPreferencesHelper.getUseGoogleFit());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_TOGGLED);
        filter.addAction(ACTION_METHOD_CHANGED);
        filter.addAction(ACTION_NOTIFICATION_CHANGED);
        // From API 33 on, the receiver is registered as not exported, so other apps' broadcasts do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        // Applies the stored settings at once, so a recreated service resumes counting without any
        // broadcast.
        updateCounting(SharedPreferencesHelper.getUseGoogleFit());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service after killing it; the intent itself carries
        // nothing used here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateCounting(boolean useGoogleFit) {
        // Counts only when counting is enabled and Google Fit is not chosen.
        boolean counting = SharedPreferencesHelper.isStepCountingEnabled() && !useGoogleFit;
        // The null check stops a repeated broadcast from starting a second counter; on a device
        // without a pedometer the field stays null, so nothing is counted or shown.
        if (counting && mStepCounter == null && StepCounterSmotion.isSupported(getApplicationContext())) {
            mStepCounter = new StepCounterSmotion(getApplicationContext());
            mStepCounter.start(this);
        } else if (!counting && mStepCounter != null) {
            mStepCounter.stop();
            mStepCounter = null;
            // Cancels the notification, because the counter is already null.
            showSteps(false);
        }
    }

    /** The first count of a day is its base: the pedometer counts since boot. */
    @Override
    public void onStepCounterInterfaceChanged(StepCounterInterface counter, long timeMillis, long steps) {
        // Example: the day's first reading of 5000 becomes the base; a later reading of 5230 gives
        // 230 steps. The first reading of the next day becomes the new base, so each day starts at
        // 0.
        long day = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(timeMillis, null);
        if (day != mDay) {
            mDay = day;
            mDayBase = steps;
        }
        mSteps = steps - mDayBase;
        // The notification setting is read again on every reading, so a change takes effect with
        // the next count.
        showSteps(SharedPreferencesHelper.isStepCountingNotificationEnabled());
    }

    private void showSteps(boolean visible) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (visible && mStepCounter != null) {
            notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_argus)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.step_counting_notification_steps, mSteps))
                    .setOngoing(true)
                    .build());
        } else {
            // Also runs when visible is true but no counter exists.
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first so that no broadcast restarts counting while the service is being
        // destroyed.
        unregisterReceiver(mReceiver);
        if (mStepCounter != null) {
            mStepCounter.stop();
        }
        super.onDestroy();
    }
}
