/*
 * Runs one night's session as a started and bound service. An ACTION_START intent carries the
 * SleepTimeParameters; start() resets the night, sets the exact alarm, may start the soundscape
 * and listens to the accelerometer, whose readings onSensorChanged reduces to at most one point
 * per minute in mSamples. The state moves from TRACKING to RINGING (through ACTION_FORCE or
 * movement in the wake-up phase), to SNOOZING and back to RINGING, until stop() turns the samples
 * into the check-in, hands it to CheckInsSyncService and returns to IDLE. Timed work runs on a
 * main-looper Handler and silence() cancels all of it.
 */
package com.tellalio.android.sleeptime.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataPoint;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataProcessor;
import com.tellalio.android.sleeptime.algorithm.SleepTimePhases;
import com.tellalio.android.sleeptime.alarm.AlarmReceiver;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;

import java.io.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks one night: records the phone's movement from the accelerometer, rings the alarm (early
 * when there is movement in the wake-up phase), snoozes, and on stop turns the night into a sleep
 * report check-in that it hands to the check-in store.
 */
public class SleepTimeService extends Service implements SensorEventListener {
    private static final String LOG_TAG = "SleepTimeService";

    /**
     * Both actions arrive as the "ActionType" string extra of the start intent, not as the
     * intent's own action.
     */
    public static final String ACTION_START = "si.modula.android.instantheartratf.sensor.SLEEP_TIME_START";
    public static final String ACTION_FORCE = "si.modula.android.instantheartratf.sensor.SLEEP_TIME_FORCE";

    /** Movement below this (m/s², off the earth's gravity) is sensor noise. */
    private static final float NOISE = 0.05f;
    /** Movement from this up in the wake-up phase rings the alarm early. */
    private static final float WAKE_MOVEMENT = 1.0f;
    /** At most one movement point a minute: the minute's largest. */
    private static final long SAMPLE_MILLIS = 60 * 1000;
    /** An automatic snooze starts when the alarm has rung this long. */
    private static final long AUTOMATIC_SNOOZE_AFTER_MILLIS = 60 * 1000;

    /**
     * The binder reports getState as this enum's ordinal, so reordering the constants changes the
     * numbers clients read.
     */
    public enum State {
        IDLE, TRACKING, RINGING, SNOOZING, STOPPING
    }

    private State mState = State.IDLE;
    private SleepTimeParameters mParameters;
    private long mStart;
    /**
     * Taken at the same moment as mStart; now() measures the night from this pair.
     */
    private long mStartElapsed;
    /**
     * The next ring: the planned alarm while tracking, the snooze end while snoozing. The binder
     * reports it, and the wake-up phase is counted back from it.
     */
    private long mAlarmTime;
    /**
     * Stays 0 until the first ring; later rings after a snooze keep this first time for the
     * report.
     */
    private long mFirstAlarmRing;
    private int mSnoozeCount;
    private final List<SleepTimeDataPoint> mSamples = new ArrayList<>();
    private MediaPlayer mAlarmPlayer;
    private final SoundscapeMediaPlayer mSoundscapePlayer = new SoundscapeMediaPlayer();
    /**
     * Replay limit in now() time. silence() sets it to 0, so the completion callback stops
     * restarting the file.
     */
    private long mSoundscapeEnd;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Both runnables are kept in fields so that removeCallbacks in silence() can match the exact
     * instances that were posted.
     */
    private final Runnable mAutomaticSnooze = this::snooze;
    private final Runnable mSoundscapeOver = mSoundscapePlayer::stop;

    private final ISleepTimeService.Stub mBinder = new ISleepTimeService.Stub() {
        @Override
        public int getState() {
            return mState.ordinal();
        }

        @Override
        public long getAlarmTime() {
            return mAlarmTime;
        }

        @Override
        public boolean isSnoozeEnabled() {
            return mParameters != null && mParameters.getSnoozeType() != null;
        }

        @Override
        public void snooze() {
            SleepTimeService.this.snooze();
        }

        @Override
        public void stop() {
            SleepTimeService.this.stop();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and an unknown action both fall through; an idle service then stops
        // itself.
        final String action = intent != null ? intent.getStringExtra("ActionType") : null;
        if (ACTION_START.equals(action)) {
            start((SleepTimeParameters) intent.getSerializableExtra("SleepTimeParameters"));
        } else if (ACTION_FORCE.equals(action) && (mState == State.TRACKING || mState == State.SNOOZING)) {
            ring();
        } else if (mState == State.IDLE) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /**
     * A second ACTION_START starts the night over: the samples, snooze count and first ring are
     * reset and the alarm is replaced.
     */
    private void start(SleepTimeParameters parameters) {
        Log.i(LOG_TAG, "start, alarm at " + parameters.getNextAlarmTimeEpoch());
        mParameters = parameters;
        // mStart and mStartElapsed must be set before startSoundscape, which computes
        // mSoundscapeEnd from now().
        mStart = System.currentTimeMillis();
        mStartElapsed = SystemClock.elapsedRealtime();
        mFirstAlarmRing = 0;
        mSnoozeCount = 0;
        mSamples.clear();
        mState = State.TRACKING;
        scheduleAlarm(parameters.getNextAlarmTimeEpoch());
        startSoundscape();

        final SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer mSamples stays empty, so normalize yields all zeros and the
        // whole night counts as deep sleep.
        if (accelerometer == null) {
            Log.w(LOG_TAG, "No accelerometer: the night is recorded without movement");
        } else {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Plays the chosen soundscape for its minutes, when it is set to start with the alarm. */
    private void startSoundscape() {
        final SoundscapesSettings settings = new SoundscapesSettings();
        final String path = settings.getSoundscapeFilePath();
        if (settings.getStartWhenAlarmSet() && path != null && new File(path).exists()) {
            // Settings give minutes; for example, 30 becomes 1,800,000 ms. The L suffix forces
            // long arithmetic.
            final long duration = settings.getSoundscapeDuration() * 60 * 1000L;
            mSoundscapeEnd = now() + duration;
            mSoundscapePlayer.setVolume(settings.getSoundscapeVolume());
            playSoundscape(path);
            // When the minutes end, mSoundscapeOver stops the file even mid-play, while
            // mSoundscapeEnd prevents a further replay.
            mHandler.postDelayed(mSoundscapeOver, duration);
        }
    }

    /** Plays the file again each time it ends, until the soundscape's minutes are over. */
    private void playSoundscape(String path) {
        mSoundscapePlayer.startAndPlayTrack(path, () -> {
            if (now() < mSoundscapeEnd) {
                playSoundscape(path);
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float[] v = event.values;
        // Acceleration magnitude minus gravity: a phone lying still reads about 9.81 m/s², which
        // gives about 0 and falls below NOISE.
        final float movement = Math.abs((float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2])
                - SensorManager.GRAVITY_EARTH);
        // Minutes with only noise leave no point at all, and nothing is recorded outside a
        // session.
        if (movement < NOISE || mState == State.IDLE || mState == State.STOPPING) {
            return;
        }
        final long now = now();
        final int last = mSamples.size() - 1;
        // The one-minute window runs from the point's first reading. For example, a point at 0 s
        // with 0.3 rises to 0.8 when 0.8 is read at 40 s and keeps timestamp 0; a reading at 70 s
        // starts a new point.
        if (last >= 0 && now - mSamples.get(last).getTimestamp() < SAMPLE_MILLIS) {
            if (movement > mSamples.get(last).getValue()) {
                mSamples.set(last, new SleepTimeDataPoint(mSamples.get(last).getTimestamp(), movement));
            }
        } else {
            mSamples.add(new SleepTimeDataPoint(now, movement));
        }

        // light sleep in the wake-up phase: wake now rather than from deeper sleep later
        if (mState == State.TRACKING && movement >= WAKE_MOVEMENT
                && now >= mAlarmTime - mParameters.getWakeUpPhase() * 60 * 1000L) {
            ring();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void ring() {
        Log.i(LOG_TAG, "ring");
        // Silencing first ends any earlier player, vibration, pending automatic snooze and the
        // soundscape before the new ring starts.
        silence();
        mState = State.RINGING;
        if (mFirstAlarmRing == 0) {
            mFirstAlarmRing = now();
        }
        // Cancels the pending alarm so that an early ring is not followed later by the scheduled
        // one.
        cancelAlarm();
        mAlarmPlayer = MediaPlayer.create(this, SleepTimeAlarmReferences.getSoundResource(mParameters.getRingtoneTitle()));
        // MediaPlayer.create returns null when the resource can't be prepared; the alarm then only
        // vibrates, if vibration is enabled.
        if (mAlarmPlayer != null) {
            // For example, a volume of 70 becomes 0.7 on both channels.
            final float volume = mParameters.getRingtoneVolume() / 100f;
            mAlarmPlayer.setVolume(volume, volume);
            mAlarmPlayer.setLooping(true);
            mAlarmPlayer.start();
        }
        // Pattern: no delay, 800 ms on, 800 ms off, repeated from index 0 until silence() cancels
        // the vibrator.
        if (mParameters.isVibrateEnabled()) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 800, 800}, 0);
        }
        if (mParameters.getSnoozeType() == SnoozeType.AUTOMATIC) {
            // After a minute of ringing snooze() runs, and it acts only if the state is still
            // RINGING.
            mHandler.postDelayed(mAutomaticSnooze, AUTOMATIC_SNOOZE_AFTER_MILLIS);
        }
    }

    /** Silences a ringing alarm for the snooze minutes; does nothing with snooze off. */
    private void snooze() {
        // Snooze is off when the snooze type is null; the guard also makes a snooze while
        // tracking, snoozing or idle do nothing.
        if (mState != State.RINGING || mParameters.getSnoozeType() == null) {
            return;
        }
        silence();
        mSnoozeCount++;
        mState = State.SNOOZING;
        // For example, 9 snooze minutes schedule the alarm at now() + 540,000 ms; when it rings
        // again, ring() keeps mFirstAlarmRing.
        scheduleAlarm(now() + mParameters.getSnoozeDurationMinutes() * 60 * 1000L);
    }

    private void stop() {
        if (mState == State.IDLE) {
            return;
        }
        // STOPPING makes onSensorChanged drop readings that arrive while the report is built.
        mState = State.STOPPING;
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        cancelAlarm();
        silence();

        final Intent insert = new Intent(this, CheckInsSyncService.class);
        insert.putExtra("ACTION TYPE", "INSERT");
        insert.putExtra("CHECK IN", buildSleepReport(now()));
        startService(insert);

        // IDLE is set before stopSelf, so a repeated stop returns at the first check.
        mState = State.IDLE;
        stopSelf();
    }

    /**
     * Fills the session's check-in: start, end and duration in seconds, the efficiency as its
     * value, and the nested "sleepreport" with the phases of the recorded movement.
     */
    private CheckIn buildSleepReport(long end) {
        final SleepTimeDataProcessor processor = new SleepTimeDataProcessor();
        // mSamples holds per-minute maxima; normalize sums them into five-minute buckets scaled to
        // the most restless bucket.
        final SleepTimeDataPoint[] normalized = processor.normalize(mStart, end,
                mSamples.toArray(new SleepTimeDataPoint[0]));
        final SleepTimePhases phases = processor.countSleepTimePhases(mStart, end, normalized);
        // Seconds with a fraction; for example, 8 hours gives 28800.0.
        final double duration = (end - mStart) / 1000.0;

        final Map<String, Object> sleepReport = new HashMap<>();
        sleepReport.put("start", mStart);
        sleepReport.put("end", end);
        sleepReport.put("alarmTime", mParameters.getNextAlarmTimeEpoch());
        sleepReport.put("firstAlarmRingTime", mFirstAlarmRing);
        sleepReport.put("duration", duration);
        sleepReport.put("snoozeCount", mSnoozeCount);
        // Quality is the share of classified time asleep (deep plus light); efficiency is the
        // share of start to end spent asleep. Both run from 0 to 100.
        sleepReport.put("quality", phases.getDeepPercentage() + phases.getLightPercentage());
        sleepReport.put("efficiency", phases.getEfficiency());
        sleepReport.put("deepDuration", phases.getDeepDuration());
        sleepReport.put("lightDuration", phases.getLightDuration());
        sleepReport.put("awakeDuration", phases.getAwakeDuration());

        // The check-in from the parameters is filled in place and then sent.
        final CheckIn checkIn = mParameters.getCheckIn();
        checkIn.put("start", mStart);
        checkIn.put("end", end);
        checkIn.put("duration", duration);
        checkIn.put("sleepreport", sleepReport);
        checkIn.setValue(phases.getEfficiency());
        return checkIn;
    }

    /** The night's clock: wall time at the start, then elapsed time, which clock changes do not move. */
    private long now() {
        // For example, with mStart at 22:00 wall time and 1,000,000 ms elapsed at start, an
        // elapsed reading of 1,060,000 gives 22:01, even if the user has changed the clock.
        return mStart + SystemClock.elapsedRealtime() - mStartElapsed;
    }

    /**
     * Shared by ring, snooze, stop and onDestroy. It ends all sound, vibration and both posted
     * runnables, and leaves the scheduled alarm in place.
     */
    private void silence() {
        mHandler.removeCallbacks(mAutomaticSnooze);
        mHandler.removeCallbacks(mSoundscapeOver);
        mSoundscapeEnd = 0;
        mSoundscapePlayer.stop();
        if (mAlarmPlayer != null) {
            mAlarmPlayer.release();
            mAlarmPlayer = null;
        }
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    private void scheduleAlarm(long time) {
        // The alarm is set with RTC_WAKEUP, which counts wall time, while now() counts elapsed
        // time from the start.
        mAlarmTime = time;
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent());
    }

    private void cancelAlarm() {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent());
    }

    private PendingIntent alarmIntent() {
        // Each call builds the same request code and component intent, so cancel matches the
        // scheduled alarm and a new setExact replaces it.
        return PendingIntent.getBroadcast(this, AlarmReceiver.REQUEST_CODE, new Intent(this, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    @Override
    public void onDestroy() {
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        // Destroying without stop() builds and sends no report.
        silence();
        super.onDestroy();
    }
}
