package com.tellalio.android.sleeptime.service;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;

import java.io.Serializable;

/**
 * What a night's session needs: the sleep report check-in to fill, the alarm and its sound, and
 * the snooze settings (a null snooze type and -1 minutes when snooze is off).
 */
public class SleepTimeParameters implements Serializable {
    private final CheckIn mCheckIn;
    private final long mNextAlarmTimeEpoch;
    private final int mWakeUpPhase;
    private final SnoozeType mSnoozeType;
    private final int mSnoozeDurationMinutes;
    private final int mRingtoneVolume;
    private final String mRingtoneTitle;
    private final boolean mVibrateEnabled;

    /**
     * @param wakeUpPhase    minutes before the alarm in which movement already rings it
     * @param ringtoneVolume 0 to 100
     */
    public SleepTimeParameters(CheckIn checkIn, long nextAlarmTimeEpoch, int wakeUpPhase, SnoozeType snoozeType,
                               int snoozeDurationMinutes, int ringtoneVolume, String ringtoneTitle,
                               boolean vibrateEnabled) {
        mCheckIn = checkIn;
        mNextAlarmTimeEpoch = nextAlarmTimeEpoch;
        mWakeUpPhase = wakeUpPhase;
        mSnoozeType = snoozeType;
        mSnoozeDurationMinutes = snoozeDurationMinutes;
        mRingtoneVolume = ringtoneVolume;
        mRingtoneTitle = ringtoneTitle;
        mVibrateEnabled = vibrateEnabled;
    }

    public CheckIn getCheckIn() {
        return mCheckIn;
    }

    public long getNextAlarmTimeEpoch() {
        return mNextAlarmTimeEpoch;
    }

    public int getWakeUpPhase() {
        return mWakeUpPhase;
    }

    public SnoozeType getSnoozeType() {
        return mSnoozeType;
    }

    public int getSnoozeDurationMinutes() {
        return mSnoozeDurationMinutes;
    }

    public int getRingtoneVolume() {
        return mRingtoneVolume;
    }

    public String getRingtoneTitle() {
        return mRingtoneTitle;
    }

    public boolean isVibrateEnabled() {
        return mVibrateEnabled;
    }
}
