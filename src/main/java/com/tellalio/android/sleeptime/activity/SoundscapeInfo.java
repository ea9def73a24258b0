package com.tellalio.android.sleeptime.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.R;

/**
 * Explains soundscapes: what they are and how they play when the alarm is set.
 */
public class SoundscapeInfo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundscape_info);
        setTitle(R.string.sleep_time_soundscapes);
    }
}
