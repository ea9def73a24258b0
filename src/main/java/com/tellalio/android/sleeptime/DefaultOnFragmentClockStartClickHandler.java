package com.tellalio.android.sleeptime;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;
import com.tellalio.android.sleeptime.service.SleepTimeParameters;
import com.tellalio.android.sleeptime.service.SleepTimeService;

/**
 * Starts a sleep session from the clock screen. It starts the service first, then opens the night
 * screen.
 */
public class DefaultOnFragmentClockStartClickHandler {
    private static final String LOG_TAG = "DefaultOnFragmentClockStartClickHandler";

    /**
     * Called when user clicks on start button on clock fragment.
     *
     * @param activity           Used to start next activity or service
     * @param fragmentClock      The clock fragment
     * @param nextAlarmTimeEpoch Epoch of next alarm.
     * @param userProfile        The user profile, used to read alarm settings.
     */
    public void onFragmentClockStartClick(final Context activity,
                                          final FragmentClock fragmentClock,
                                          final long nextAlarmTimeEpoch,
                                          final UserProfile userProfile) {
        Log.i(LOG_TAG, "onStartClick");

        start(activity, nextAlarmTimeEpoch, userProfile);
    }

    /**
     * Utility method for starting intent.
     *
     * @param activity           For starting utility
     * @param nextAlarmTimeEpoch Next alarm time epoch
     * @param userProfile        Current user profile, used to get snooze and sound data
     */
    private void start(final Context activity, final long nextAlarmTimeEpoch, final UserProfile userProfile) {
        // With snooze disabled, the type is null and the duration is -1, whatever the profile
        // holds.
        final SnoozeType snoozeType;
        final int snoozeDurationMinutes;

        // Handle snooze type and duration minutes.
        {
            // Get snooze type.
            final SnoozeType snoozeTypeOriginal = userProfile.getSnoozeType(SnoozeType.AUTOMATIC);

            // Get snooze enabled (ignore duration if snooze is not).
            final boolean snoozeEnabled = userProfile.isSnoozeEnabled(true);
            if (snoozeEnabled) {
                // Automatic snooze uses a fixed duration.
                final int snoozeDurationOriginal;
                // Automatic snooze always uses 10 minutes. Manual snooze uses the profile value,
                // or 10 when none is stored.
                if (snoozeTypeOriginal == SnoozeType.AUTOMATIC) {
                    // Automatic - fixed value
                    snoozeDurationOriginal = 10;
                } else {
                    // Manual - user provided value
                    snoozeDurationOriginal = userProfile.getSnoozeDuration(10);
                }

                snoozeType = snoozeTypeOriginal;
                snoozeDurationMinutes = snoozeDurationOriginal;
            } else {
                snoozeType = null;
                snoozeDurationMinutes = -1;
            }
        }

        // Each start builds a fresh "sleepreport" check-in. A user id is attached only when one
        // can be found.
        final CheckIn checkIn = new CheckIn("sleepreport");
        APIObjectUtils.tryAttachCurrentUserIdToCheckIn(checkIn);

        // Profile defaults are a 30 wake-up phase, the first listed ringtone title, and vibration
        // off.
        final int wakeUpPhase = userProfile.getWakeUpPhase(30);
        final String ringtoneTitle = userProfile.getRingtone(SleepTimeAlarmReferences.TITLES_LIST.get(0));
        final boolean isVibrateEnabled = userProfile.isVibrateEnabled(false);
        // Volume is stored as a fraction and sent as a 0–100 percent. For example, 0.734 becomes
        // 73.4, then 73; 1.2 becomes 120, then 100; negatives become 0. The clamp runs before the
        // int cast.
        final double ringtoneVolume = 100.0 * userProfile.getRingtoneVolume(1.0);
        final long ringtoneVolumeLong = Math.round(ringtoneVolume);
        final long clampedRingtoneVolumeLong = Math.max(0, Math.min(ringtoneVolumeLong, 100));
        final int clampedRingtoneVolumeInt = (int) clampedRingtoneVolumeLong;
        final SleepTimeParameters stParameters = new SleepTimeParameters(checkIn,
                nextAlarmTimeEpoch,
                wakeUpPhase,
                snoozeType,
                snoozeDurationMinutes,
                clampedRingtoneVolumeInt,
                ringtoneTitle,
                isVibrateEnabled);

        // Prepare service
        final Intent sleepTimeServiceIntent = new Intent(activity, SleepTimeService.class);
        // The service gets this action string together with the parameters.
        sleepTimeServiceIntent.putExtra("ActionType", "si.modula.android.instantheartratf.sensor.SLEEP_TIME_START");
        sleepTimeServiceIntent.putExtra("SleepTimeParameters", stParameters);
        // Uses the application context so the service start doesn't depend on the caller's own
        // context.
        activity.getApplicationContext().startService(sleepTimeServiceIntent);

        // Prepare for night activity.
        final Intent nightActivity = new Intent(activity, NightActivity.class);

        // Notify night activity that it was new session start.
        nightActivity.putExtra("intro", true);

        // Needed because the caller is only known to be a Context. Starting an activity from a
        // non-Activity context needs a new task.
        nightActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(nightActivity);
    }
}
