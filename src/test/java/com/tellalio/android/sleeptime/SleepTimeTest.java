/*
 * Runs whole nights through the sleep-time settings, the service and the night screen on
 * Robolectric's clock. setUp adds an accelerometer and makes every media file last an hour while
 * recording each player created. startNight must run before ringAlarm or nightNow: it sets
 * mParameters and mService, notes the wall and elapsed clocks, and binds the service for the night
 * screen. After that, idle advances time, move sends accelerometer events, and ringAlarm fires the
 * scheduled alarm and passes its intents on by hand.
 */
package com.tellalio.android.sleeptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.sleeptime.service.SleepTimeParameters;
import com.tellalio.android.sleeptime.service.SleepTimeService;
import com.tellalio.android.sleeptime.settings.SleepTimeSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A night as the app joins it: the sleep-time settings' clock starts the service and the night
 * screen, the accelerometer's movement is recorded, the alarm rings the chosen sound and snoozes
 * per the profile, and stop hands a sleep report check-in to the check-in store.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimeTest {
    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60 * 1000L;

    private Application mApp;
    private Sensor mAccelerometer;
    /**
     * Filled in creation order by the create listener; after ringAlarm the last entry is the alarm
     * sound.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
    private SleepTimeService mService;
    private SleepTimeParameters mParameters;
    /**
     * Wall-clock time and elapsed time when the service started; nightNow uses both.
     */
    private long mNightStart;
    private long mElapsedStart;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(mAccelerometer);
        // One-hour media keeps the alarm sound playing for the whole test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    @Test
    public void theClockStartsTheNightAndStopTurnsItsMovementIntoASleepReport() {
        // An empty profile leaves every snooze setting at its default, with alarm sound 0.
        ActivityController<NightActivity> night = startNight("{}", 0);
        assertEquals(mApp.getString(R.string.night_status_intro), text(night, R.id.night_status));

        // still for two hours, restless for one, moving a little for two, then still until morning
        idle(120 * MINUTE);
        // Twelve moves five minutes apart are one hour at 3 m/s², then twenty-four are two hours
        // at 1.5 m/s², so the night runs 2 + 1 + 2 + 3 = 8 hours.
        for (int i = 0; i < 12; i++) {
            move(3f, 5 * MINUTE);
        }
        for (int i = 0; i < 24; i++) {
            move(1.5f, 5 * MINUTE);
        }
        idle(180 * MINUTE);
        night.get().findViewById(R.id.night_stop).performClick();

        // Bind records are skipped, so this is the start that carries the check-in.
        Intent insert = nextStartedService(CheckInsSyncService.class);
        assertEquals("INSERT", insert.getStringExtra("ACTION TYPE"));
        CheckIn checkIn = (CheckIn) insert.getSerializableExtra("CHECK IN");
        assertEquals("sleepreport", checkIn.getType());
        // Duration is in seconds with a 1 s tolerance; deep is 2 + 3 = 5 h, light 2 h and awake 1
        // h.
        assertEquals(8 * 3600.0, (Double) checkIn.get("duration"), 1);
        Map<?, ?> report = (Map<?, ?>) checkIn.get("sleepreport");
        assertEquals(5 * 3600L, report.get("deepDuration"));
        assertEquals(2 * 3600L, report.get("lightDuration"));
        assertEquals(3600L, report.get("awakeDuration"));
        // 87.5 matches the 7 of the 8 hours not spent awake, times 100.
        assertEquals(87.5, checkIn.getValue(), 1e-3);
        assertTrue(night.get().isFinishing());
    }

    @Test
    public void theAlarmRingsTheChosenSoundInTheNightScreenAndSnoozesPerTheProfile() {
        // manual snooze: the button, for the profile's minutes
        ActivityController<NightActivity> night = startNight("{\"snoozeEnabled\":true,\"snoozeType\":\"MANUAL\",\"snoozeDuration\":5}", 1);
        ringAlarm(night);
        ShadowMediaPlayer sound = mPlayers.get(mPlayers.size() - 1);
        assertEquals(R.raw.alarm_birdsong, sound.getSourceResId());
        assertTrue(sound.isReallyPlaying());
        assertEquals(mApp.getString(R.string.night_status_ringing), text(night, R.id.night_status));
        night.get().findViewById(R.id.night_snooze).performClick();
        assertEquals(mApp.getString(R.string.night_status_snoozing), text(night, R.id.night_status));
        assertFalse(sound.isReallyPlaying());
        // The snooze reschedules the alarm for five minutes after the service's current time,
        // within 2 s.
        assertEquals(nightNow() + 5 * MINUTE, alarmManager().peekNextScheduledAlarm().triggerAtTime, 2000);

        // automatic snooze: on its own after a minute of ringing, for ten minutes (the screen
        // shows it at its next tick, half a minute later)
        night = startNight("{\"snoozeType\":\"AUTOMATIC\"}", 0);
        ringAlarm(night);
        idle(90 * 1000);
        assertEquals(mApp.getString(R.string.night_status_snoozing), text(night, R.id.night_status));
        // Ninety seconds is a minute of ringing plus half a minute to the screen's tick, so the
        // snooze was set 30 s ago for ten minutes.
        assertEquals(nightNow() - 30 * 1000 + 10 * MINUTE, alarmManager().peekNextScheduledAlarm().triggerAtTime, 2000);

        // snooze off: no snooze button, the alarm rings until stopped
        night = startNight("{\"snoozeEnabled\":false}", 0);
        ringAlarm(night);
        // With snooze disabled the snooze button is hidden.
        assertEquals(View.GONE, night.get().findViewById(R.id.night_snooze).getVisibility());
    }

    /**
     * Opens the sleep-time settings with the profile as GeneralSettingsActivity does, picks the
     * alarm sound, sets the clock a good night ahead and presses start; runs the service it
     * starts and opens the night screen it opens.
     */
    private ActivityController<NightActivity> startNight(String profileJson, int alarmSound) {
        UserProfile profile;
        try {
            profile = ObjectMapperProvider.getSharedJsonInstance().readValue(profileJson, UserProfile.class);
        } catch (Exception e) {
            // A bad profile JSON fails the test as an AssertionError, so callers need no checked
            // exceptions.
            throw new AssertionError(e);
        }
        SleepTimeSettingsActivity settings = Robolectric.buildActivity(SleepTimeSettingsActivity.class,
                new Intent(mApp, SleepTimeSettingsActivity.class).putExtra("SubSettingsActivity:UserProfile", profile))
                .setup().get();
        ((Spinner) settings.findViewById(R.id.sleep_time_alarm_sound)).setSelection(alarmSound);
        // Idling lets the spinner's selection listener run before the clock is set and start is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar alarm = Calendar.getInstance();
        // Nine hours ahead with minutes set to zero puts the alarm at the start of an hour between
        // 8 and 9 hours away; at 22:40, for example, it is 07:00, 8 h 20 min ahead.
        alarm.add(Calendar.HOUR_OF_DAY, 9);
        TimePicker clock = settings.findViewById(R.id.clock_time_picker);
        clock.setCurrentHour(alarm.get(Calendar.HOUR_OF_DAY));
        clock.setCurrentMinute(0);
        settings.findViewById(R.id.clock_start).performClick();

        Intent start = nextStartedService(SleepTimeService.class);
        // The service must be started with its start action and the serialized parameters.
        assertEquals("si.modula.android.instantheartratf.sensor.SLEEP_TIME_START", start.getStringExtra("ActionType"));
        mParameters = (SleepTimeParameters) start.getSerializableExtra("SleepTimeParameters");
        alarm.setTimeInMillis(mParameters.getNextAlarmTimeEpoch());
        assertEquals(0, alarm.get(Calendar.MINUTE));
        assertTrue(mParameters.getNextAlarmTimeEpoch() - System.currentTimeMillis() > 8 * 60 * MINUTE);
        // Flags 0 and start id 1; ringAlarm later sends start id 2.
        mService = Robolectric.buildService(SleepTimeService.class, start).create().startCommand(0, 1).get();
        // The clocks are read right after the service starts, so nightNow follows the service's
        // own time.
        mNightStart = System.currentTimeMillis();
        mElapsedStart = SystemClock.elapsedRealtime();
        // Binding to the service returns this instance's binder, so the night screen talks to
        // mService.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, SleepTimeService.class),
                mService.onBind(start));

        Intent nightIntent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(NightActivity.class.getName(), nightIntent.getComponent().getClassName());
        // The night screen is built from the intent the service started.
        return Robolectric.buildActivity(NightActivity.class, nightIntent).setup();
    }

    /** The alarm manager fires the service's alarm; AlarmReceiver wakes the service and the night screen. */
    private void ringAlarm(ActivityController<NightActivity> night) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().peekNextScheduledAlarm();
        // The next scheduled alarm must be exactly at the alarm time the settings chose.
        assertEquals(mParameters.getNextAlarmTimeEpoch(), alarm.triggerAtTime);
        alarmManager().fireAlarm(alarm);
        // Firing the alarm sends its pending intent; idling lets the receiver run and record the
        // service start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent force = nextStartedService(SleepTimeService.class);
        assertEquals("si.modula.android.instantheartratf.sensor.SLEEP_TIME_FORCE", force.getStringExtra("ActionType"));
        // Robolectric only records the start, so the force intent is handed to the service
        // directly; the service then starts the night screen, which receives it as a new intent.
        mService.onStartCommand(force, 0, 2);
        Intent wake = shadowOf(mApp).getNextStartedActivity();
        assertEquals(NightActivity.class.getName(), wake.getComponent().getClassName());
        night.newIntent(wake);
    }

    /** The next start of this service; a binding is recorded as a start without extras. */
    private Intent nextStartedService(Class<?> service) {
        // Drains recorded starts, dropping any of other services and any without extras; if none
        // match it fails.
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName()) && intent.getExtras() != null) {
                return intent;
            }
        }
        throw new AssertionError("No start of " + service.getSimpleName());
    }

    /** One movement of the phone (m/s² beyond gravity), then the time to the next one. */
    private void move(float movement, long thenIdle) {
        // Only z carries the movement added to gravity, so the acceleration beyond gravity equals
        // movement.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH + movement}).build());
        idle(thenIdle);
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static String text(ActivityController<NightActivity> night, int id) {
        return ((TextView) night.get().findViewById(id)).getText().toString();
    }

    /** The service's clock: the start, then elapsed time. */
    private long nightNow() {
        // Elapsed time since the start added to the wall-clock start; 90 s after start it gives
        // mNightStart + 90000.
        return mNightStart + SystemClock.elapsedRealtime() - mElapsedStart;
    }

    private SensorManager sensorManager() {
        return (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }
}
