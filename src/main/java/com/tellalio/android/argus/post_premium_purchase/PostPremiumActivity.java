/*
 * Shows the full-screen post-purchase welcome layout; its Continue button finishes the activity,
 * returning to whatever lies beneath it in the back stack.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;

/**
 * The overlay after a premium purchase: welcomes the user to premium.
 */
public class PostPremiumActivity extends BaseCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_post_premium);
        findViewById(R.id.button_continue).setOnClickListener(view -> finish());
    }
}
