/*
 * Shows the night screen, driven by the bound SleepTimeService. refresh reads the service's state,
 * alarm time and snooze setting over its binder interface and redraws the clock, the alarm, the
 * status and the buttons. It runs when the service connects, after each button click and on a new
 * intent, and every 30 seconds while the activity is resumed. The service is bound in onCreate and
 * unbound in onDestroy; the tick is posted in onResume and removed in onPause.
 */
package com.tellalio.android.sleeptime;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.sleeptime.service.ISleepTimeService;
import com.tellalio.android.sleeptime.service.SleepTimeService;

import java.util.Date;

/**
 * The night screen: the time, the alarm and what the sleep service is doing; snooze while the
 * alarm rings, and stop, which ends the night. Shown over the lock screen, as the alarm opens it.
 */
public class NightActivity extends AppCompatActivity {
    private static final String LOG_TAG = "NightActivity";
    /**
     * The clock shows minutes, so it can lag by up to 30 seconds.
     */
    private static final long TICK_MILLIS = 30 * 1000;

    private TextView mClock;
    private TextView mAlarm;
    private TextView mStatus;
    private Button mSnooze;
    private Button mStop;
    private ISleepTimeService mService;
    private final Handler mHandler = new Handler();

    /**
     * Reschedules itself each time. onPause removes every pending post of it, so only one chain
     * runs after each resume.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            refresh();
            mHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // refresh runs right away because ticks before the connection showed the idle
            // defaults.
            mService = ISleepTimeService.Stub.asInterface(binder);
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here on, refresh falls back to the idle defaults until the service connects
            // again.
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen show over the keyguard and turn the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_night);
        mClock = findViewById(R.id.night_clock);
        mAlarm = findViewById(R.id.night_alarm);
        mStatus = findViewById(R.id.night_status);
        mSnooze = findViewById(R.id.night_snooze);
        mStop = findViewById(R.id.night_stop);

        mSnooze.setOnClickListener(view -> {
            try {
                mService.snooze();
            } catch (RemoteException e) {
                Log.w(LOG_TAG, "Could not snooze", e);
            }
            refresh();
        });
        mStop.setOnClickListener(view -> {
            try {
                if (mService != null) {
                    mService.stop();
                }
            } catch (RemoteException e) {
                Log.w(LOG_TAG, "Could not stop", e);
            }
            // The activity finishes even when the service is unbound or the stop call fails.
            finish();
        });

        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this, SleepTimeService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so refresh reads the "intro" extra from the latest
        // launch.
        setIntent(intent);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mTick);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mTick);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unbindService(mConnection);
        super.onDestroy();
    }

    private void refresh() {
        // These defaults hold while the service is unbound: idle, no alarm text and no snooze.
        SleepTimeService.State state = SleepTimeService.State.IDLE;
        long alarmTime = 0;
        boolean snoozeEnabled = false;
        try {
            if (mService != null) {
                // The service's int is used as an index into State.values(), so it must follow the
                // enum's declared order.
                state = SleepTimeService.State.values()[mService.getState()];
                alarmTime = mService.getAlarmTime();
                snoozeEnabled = mService.isSnoozeEnabled();
            }
        } catch (RemoteException e) {
            // A failure partway through keeps the values read before it.
            Log.w(LOG_TAG, "Could not read the sleep service", e);
        }

        mClock.setText(DateFormat.getTimeFormat(this).format(new Date()));
        // A value of zero or less means no alarm, and the text is cleared.
        mAlarm.setText(alarmTime > 0 ? getString(R.string.night_alarm_at, DateFormat.getTimeFormat(this).format(new Date(alarmTime))) : "");
        final boolean ringing = state == SleepTimeService.State.RINGING;
        if (ringing) {
            mStatus.setText(R.string.night_status_ringing);
        } else if (state == SleepTimeService.State.SNOOZING) {
            mStatus.setText(R.string.night_status_snoozing);
        } else if (state == SleepTimeService.State.TRACKING) {
            // An "intro" extra on the launching intent swaps in the intro text while tracking.
            mStatus.setText(getIntent().getBooleanExtra("intro", false) ? R.string.night_status_intro : R.string.night_status_tracking);
        } else {
            mStatus.setText(R.string.night_status_idle);
        }
        // Snooze shows only while ringing and only when the service allows it.
        mSnooze.setVisibility(ringing && snoozeEnabled ? View.VISIBLE : View.GONE);
        // While ringing, the same stop action is labelled as waking up.
        mStop.setText(ringing ? R.string.night_wake_up : R.string.night_stop);
    }
}
