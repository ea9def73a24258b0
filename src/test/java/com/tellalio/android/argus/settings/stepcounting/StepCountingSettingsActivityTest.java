/*
 * Tests the step-counting settings through their switches and pedometer choice, with a check-ins
 * sync service bound so the screen can connect. Turning counting on stores the choice and hides
 * the pedometer overlay. Picking Google Fit or the phone counter is stored and broadcast with
 * METHOD_CHANGED, and turning counting off asks for confirmation first. The last test runs the
 * app's StepCountingService against a fake step sensor and follows its notification as the
 * switches change. One more test checks that a stored weighing reaches the profile the screen
 * returns when the service connects during create.
 */
package com.tellalio.android.argus.settings.stepcounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckInsDatabase;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.tracking.steps.StepCountingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

/**
 * Step counting: turned on, then Google Fit (stand-in) and the phone's counter chosen; each
 * choice is stored and broadcast. With the phone's counter, the app's step counting service shows
 * the day's steps in a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StepCountingSettingsActivityTest {
    /**
     * Action of the broadcast sent each time the pedometer choice changes.
     */
    private static final String METHOD_CHANGED = "com.tellalio.android.argus.service_step_counting_method_changed";

    /**
     * A row's control is its second child, after the label.
     */
    private static View row(StepCountingSettingsActivity activity, int fragmentId, int rowId) {
        View fragmentView = activity.getSupportFragmentManager().findFragmentById(fragmentId).getView();
        return ((ViewGroup) fragmentView.findViewById(rowId)).getChildAt(1);
    }

    /**
     * Sends a touch down and up at the same instant at point (1,1), so the view's own touch
     * handling runs instead of performClick.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Each fragment's switch is the first child of its switch container.
     */
    private static SwitchCompat switchOf(StepCountingSettingsActivity activity, int fragmentId) {
        return (SwitchCompat) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(fragmentId)
                .getView().findViewById(R.id.option_switch_container_id)).getChildAt(0);
    }

    /**
     * Registers a created sync service's binder for the component, so binds from the screen
     * succeed, and returns the component for later use.
     */
    private static ComponentName serveCheckInsSync(Application app) {
        CheckInsSyncService service = Robolectric.buildService(CheckInsSyncService.class).create().get();
        ComponentName sync = new ComponentName(app, CheckInsSyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(sync, service.onBind(new Intent()));
        return sync;
    }

    private static StepCountingSettingsActivity openSettings(Application app) {
        serveCheckInsSync(app);
        StepCountingSettingsActivity activity = Robolectric.buildActivity(StepCountingSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the switch, and confirms where a prompt asks first. */
    private static void turn(SwitchCompat option) {
        tap(option);
        // The looper runs first so any confirmation dialog has been shown before it is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog may be one from an earlier step that is already gone, so only a
        // showing one is confirmed.
        if (prompt != null && prompt.isShowing()) {
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void counterChoiceIsStoredAndBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        StepCountingSettingsActivity activity = openSettings(app);
        View overlay = activity.findViewById(R.id.settings_pedometer_option_container);
        // The pedometer overlay covers the choice while counting is off.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        SwitchCompat counting = switchOf(activity, R.id.fragment_settings_step_counting);
        // Turning counting on needs no confirmation, so a plain tap stores it at once.
        tap(counting);
        assertTrue(SharedPreferencesHelper.isStepCountingEnabled());
        assertEquals(View.GONE, overlay.getVisibility());

        RadioGroup client = (RadioGroup) row(activity, R.id.fragment_settings_pedometer_option, R.id.option_spinner_container_id);
        // The second radio picks Google Fit; the looper runs so the broadcast has gone out before
        // it is read.
        client.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesHelper.getUseGoogleFit());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent fit = broadcasts.get(broadcasts.size() - 1);
        assertEquals(METHOD_CHANGED, fit.getAction());
        assertTrue(fit.getBooleanExtra("googleFit", false));

        // The first radio picks the phone counter; this broadcast carries no googleFit extra at
        // all.
        client.getChildAt(0).performClick();
        assertFalse(SharedPreferencesHelper.getUseGoogleFit());
        broadcasts = shadowOf(app).getBroadcastIntents();
        Intent phone = broadcasts.get(broadcasts.size() - 1);
        assertEquals(METHOD_CHANGED, phone.getAction());
        assertFalse(phone.hasExtra("googleFit"));

        // turning counting off asks first
        tap(counting);
        // Turning off waits for confirmation, so the stored value stays on while the dialog shows.
        assertTrue(SharedPreferencesHelper.isStepCountingEnabled());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theLatestWeighingReachesTheProfileWhenTheServiceConnectsFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CheckIn weighing = new CheckIn("weight");
        weighing.setValue(81.5);
        // The weighing is stored in the check-ins database before the screen opens, so it can only
        // come through the sync service.
        CheckInsDatabase.getInstance(app).save(weighing);
        ComponentName sync = serveCheckInsSync(app);
        // Binding then calls onServiceConnected inside create, before the screen has a profile.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        ActivityController<StepCountingSettingsActivity> screen = Robolectric.buildActivity(StepCountingSettingsActivity.class).create();
        // as on a device, a connection that is bound already is not told again
        shadowOf(app).declareComponentUnbindable(sync);
        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Back puts the profile in the result intent, and it must carry the 81.5 weighing.
        screen.get().onBackPressed();
        UserProfile profile = shadowOf(screen.get()).getResultIntent().getParcelableExtra("SubSettingsActivity:UserProfile");
        assertEquals((Float) 81.5f, profile.getWeight());
    }

    @Test
    public void stepsOfTheDayShowInTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // The step-counter feature and a step sensor are declared before the service is created so
        // it finds a counter to listen to.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(stepCounter);
        // The app's start has already started the step-counting service; the test creates and
        // starts it from that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StepCountingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(StepCountingService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        StepCountingSettingsActivity activity = openSettings(app);
        SwitchCompat notification = switchOf(activity, R.id.fragment_settings_notification_option);
        // The notification option starts on.
        assertTrue(notification.isChecked());
        turn(switchOf(activity, R.id.fragment_settings_step_counting));
        // The counter gives totals since boot: the first reading, 1200, is the day's start, and
        // 1234 after it makes 34 steps.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[]{1200}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[]{1234}).build());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("34 steps today", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Turning the notification off removes it, and turning it on again brings one back.
        turn(notification);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        turn(notification);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Turning counting off after confirming clears the stored choice, the notification and
        // every sensor listener.
        turn(switchOf(activity, R.id.fragment_settings_step_counting));
        assertFalse(SharedPreferencesHelper.isStepCountingEnabled());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
