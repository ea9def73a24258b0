package com.tellalio.android.argus.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.tellalio.android.argus.R;

/**
 * The calories settings (the calories app's; this app has none of its own to show).
 */
public class CaloriesSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_toolbar);
        ((TextView) findViewById(R.id.toolbar_text_view_title)).setText(R.string.settings_calories);
    }
}
