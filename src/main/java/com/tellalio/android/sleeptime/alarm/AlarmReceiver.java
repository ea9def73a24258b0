/*
 * Handles the scheduled sleep alarm broadcast by starting the sleep-time service with an
 * ActionType extra and then bringing the night screen to the front.
 */
package com.tellalio.android.sleeptime.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.sleeptime.NightActivity;
import com.tellalio.android.sleeptime.service.SleepTimeService;

public class AlarmReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE = 54325430; //some weird number for sleep alarm

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent sleepTimeServiceIntent = new Intent(context, SleepTimeService.class);
        sleepTimeServiceIntent.putExtra("ActionType", "si.modula.android.instantheartratf.sensor.SLEEP_TIME_FORCE");
        // The service is started before the activity, so it receives its forced action first.
        context.startService(sleepTimeServiceIntent);

        Intent sleepTime = new Intent(context, NightActivity.class);
        // A receiver's context is not an Activity, so NEW_TASK is needed, while CLEAR_TOP with
        // SINGLE_TOP reuses an existing night screen instead of stacking another.
        sleepTime.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(sleepTime);
    }
}
