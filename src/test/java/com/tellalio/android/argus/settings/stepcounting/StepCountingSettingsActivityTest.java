package com.tellalio.android.argus.settings.stepcounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Step counting: turned on, then Google Fit (stand-in) and the phone's counter chosen; each
 * choice is stored and broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class StepCountingSettingsActivityTest {
    private static final String METHOD_CHANGED = "com.tellalio.android.argus.service_step_counting_method_changed";

    private static View row(StepCountingSettingsActivity activity, int fragmentId, int rowId) {
        View fragmentView = activity.getSupportFragmentManager().findFragmentById(fragmentId).getView();
        return ((ViewGroup) fragmentView.findViewById(rowId)).getChildAt(1);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void counterChoiceIsStoredAndBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        CheckInsSyncService service = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckInsSyncService.class), service.onBind(new Intent()));
        StepCountingSettingsActivity activity = Robolectric.buildActivity(StepCountingSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = activity.findViewById(R.id.settings_pedometer_option_container);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        SwitchCompat counting = (SwitchCompat) ((ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_settings_step_counting).getView()
                .findViewById(R.id.option_switch_container_id)).getChildAt(0);
        tap(counting);
        assertTrue(SharedPreferencesHelper.isStepCountingEnabled());
        assertEquals(View.GONE, overlay.getVisibility());

        RadioGroup client = (RadioGroup) row(activity, R.id.fragment_settings_pedometer_option, R.id.option_spinner_container_id);
        client.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesHelper.getUseGoogleFit());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent fit = broadcasts.get(broadcasts.size() - 1);
        assertEquals(METHOD_CHANGED, fit.getAction());
        assertTrue(fit.getBooleanExtra("googleFit", false));

        client.getChildAt(0).performClick();
        assertFalse(SharedPreferencesHelper.getUseGoogleFit());
        broadcasts = shadowOf(app).getBroadcastIntents();
        Intent phone = broadcasts.get(broadcasts.size() - 1);
        assertEquals(METHOD_CHANGED, phone.getAction());
        assertFalse(phone.hasExtra("googleFit"));

        // turning counting off asks first
        tap(counting);
        assertTrue(SharedPreferencesHelper.isStepCountingEnabled());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
