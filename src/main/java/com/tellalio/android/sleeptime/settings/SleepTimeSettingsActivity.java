/*
 * Shows sleep-time settings for the UserProfile in the starting intent: a spinner picks the alarm
 * sound, a tap opens the soundscapes screen, and Back returns the profile as the result. Each
 * spinner selection is written into the held profile at once, so the result carries the last pick.
 */
package com.tellalio.android.sleeptime.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.sleeptime.activity.SleepTimeSoundscapesActivity;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;

/**
 * Sleep-time settings: the alarm clock that starts the night, the alarm sound, and the way to the
 * soundscapes. Edits the profile it is given and hands it back as its result.
 */
public class SleepTimeSettingsActivity extends AppCompatActivity {
    /**
     * Used both to read the profile from the starting intent and to put it into the result intent.
     */
    private static final String EXTRA_USER_PROFILE = "SubSettingsActivity:UserProfile";

    private UserProfile mUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserProfile = getIntent().getParcelableExtra(EXTRA_USER_PROFILE);
        setContentView(R.layout.activity_sleeptime_settings);
        setTitle(R.string.sleep_time_settings_title);

        final Spinner alarmSound = findViewById(R.id.sleep_time_alarm_sound);
        alarmSound.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                SleepTimeAlarmReferences.TITLES_LIST));
        // The profile's ringtone, read with the first title passed in, is looked up in the list;
        // indexOf gives -1 for a title not in the list and Math.max turns that into 0, so the
        // first entry is shown.
        alarmSound.setSelection(Math.max(0, SleepTimeAlarmReferences.TITLES_LIST.indexOf(
                mUserProfile.getRingtone(SleepTimeAlarmReferences.TITLES_LIST.get(0)))));
        alarmSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built from, so it maps
                // straight back to a title.
                mUserProfile.setRingtone(SleepTimeAlarmReferences.TITLES_LIST.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.sleep_time_soundscapes).setOnClickListener(view ->
                startActivity(new Intent(this, SleepTimeSoundscapesActivity.class)));
    }

    /** The profile as edited here; the clock starts the night with its alarm settings. */
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives the edited
        // profile.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_PROFILE, mUserProfile));
        super.onBackPressed();
    }
}
