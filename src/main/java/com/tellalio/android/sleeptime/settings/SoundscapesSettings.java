/*
 * Stores the soundscape choices in one private SharedPreferences file that every instance shares,
 * one key per setting, with defaults of 30 minutes, volume 0.5, start-with-alarm off and no file
 * path. Each setter writes with apply, so later getters see the new value at once while the disk
 * write happens in the background.
 */
package com.tellalio.android.sleeptime.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;

/**
 * The soundscape choices, kept on the device: the chosen file, how long (minutes) and how loud
 * (0 to 1) it plays, and whether it starts when the alarm is set.
 */
public class SoundscapesSettings {
    private static final String PREFERENCES = "SoundscapesSettings";
    private static final String FILE_PATH = "file_path";
    private static final String DURATION = "duration";
    private static final String VOLUME = "volume";
    private static final String START_WHEN_ALARM_SET = "start_when_alarm_set";

    /**
     * Uses the application context, so an instance can be made anywhere without a Context
     * argument.
     */
    private final SharedPreferences mPreferences = ApplicationContextProvider.getApplicationContext()
            .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

    public int getSoundscapeDuration() {
        return mPreferences.getInt(DURATION, 30);
    }

    public void setSoundScapeDuration(int minutes) {
        mPreferences.edit().putInt(DURATION, minutes).apply();
    }

    public float getSoundscapeVolume() {
        return mPreferences.getFloat(VOLUME, 0.5f);
    }

    public void setSoundScapeVolume(float volume) {
        mPreferences.edit().putFloat(VOLUME, volume).apply();
    }

    public boolean getStartWhenAlarmSet() {
        return mPreferences.getBoolean(START_WHEN_ALARM_SET, false);
    }

    public void setStartWhenAlarmSet(boolean startWhenAlarmSet) {
        mPreferences.edit().putBoolean(START_WHEN_ALARM_SET, startWhenAlarmSet).apply();
    }

    public String getSoundscapeFilePath() {
        // Null until a soundscape is chosen, and again after clearSoundscapeFilePath.
        return mPreferences.getString(FILE_PATH, null);
    }

    public void setSoundscapeFilePath(SoundscapeDataItemWrapper soundscape) {
        // Stores the soundscape's local URL, not the wrapper itself.
        mPreferences.edit().putString(FILE_PATH, soundscape.getLocalUrl()).apply();
    }

    public void clearSoundscapeFilePath() {
        mPreferences.edit().remove(FILE_PATH).apply();
    }
}
