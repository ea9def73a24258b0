package com.tellalio.android.argus.heartrate_setup;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;

/**
 * The welcome of a first start when the server names no onboarding flow: what the app does, and
 * a button into it.
 */
public class IHRWelcomeScreenActivity extends BaseCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_ihr_welcome_screen);
        findViewById(R.id.button_get_started).setOnClickListener(view -> finish());
    }
}
