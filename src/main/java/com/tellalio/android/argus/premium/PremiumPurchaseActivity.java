package com.tellalio.android.argus.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.referrals.SendReferralActivity;

/**
 * The premium page: the subscriptions a user can buy.
 */
public class PremiumPurchaseActivity extends BaseCommonActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PremiumPurchaseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_purchase);
        findViewById(R.id.invite_friends).setOnClickListener(view -> SendReferralActivity.start(this));
    }
}
