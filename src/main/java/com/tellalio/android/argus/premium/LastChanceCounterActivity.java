package com.tellalio.android.argus.premium;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.MainActivity;

/**
 * The last-chance premium offer that the main screen shows every few app opens to an unpaid user.
 * "Remind me later" counts the next open of the main screen towards the following offer.
 */
public class LastChanceCounterActivity extends BaseCommonActivity {

    private static final String EXTRA_IS_PREMIUM = "isPremium";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A premium user has nothing to be offered.
        if (getIntent().getBooleanExtra(EXTRA_IS_PREMIUM, false)) {
            finish();
            return;
        }
        setupFullscreen();
        setContentView(R.layout.activity_last_chance_counter);
        findViewById(R.id.button_upgrade).setOnClickListener(view -> {
            PremiumPurchaseActivity.start(this);
            finish();
        });
        findViewById(R.id.button_remind_me).setOnClickListener(view -> {
            MainActivity.isRemindMeClick = true;
            finish();
        });
    }
}
