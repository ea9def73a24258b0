package com.tellalio.android.argus.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.referrals.SendReferralActivity;
import com.tellalio.android.instantheartrate.activity.BasePremiumActivity;

/**
 * The premium page: the subscriptions a user can buy. A purchase the store does not answer as paid
 * leaves the user unpaid and says so; the page closes once the user's status is premium.
 */
public class PremiumPurchaseActivity extends BasePremiumActivity {
    private final PlayBillingClient mBillingClient = new PlayBillingClient();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PremiumPurchaseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_purchase);
        ViewGroup subscriptions = findViewById(R.id.premium_subscriptions);
        for (String productId : getProducts()) {
            Button button = new Button(this);
            button.setText(productId);
            button.setOnClickListener(view -> mBillingClient.purchase(this, productId, this::onPurchaseFinished));
            subscriptions.addView(button);
        }
        findViewById(R.id.invite_friends).setOnClickListener(view -> SendReferralActivity.start(this));
    }

    private void onPurchaseFinished(String productId, boolean paid) {
        if (!paid) {
            ((TextView) findViewById(R.id.premium_purchase_status)).setText(R.string.premium_purchase_not_paid);
        }
        refreshUserStatus();
    }
}
