/*
 * Shows the invite-management screen and leaves the decisions to ManageInvitiesPresenter. The
 * activity forwards its lifecycle and the Activate and send-invites clicks to the presenter. The
 * presenter calls back the View methods to toggle the progress, expiration and send-invites
 * visibility, fill the rewards and history lists, and show messages. The presenter is created with
 * this activity as both view and context and is started in onCreate.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ReferralHistory;
import com.tellalio.android.argus.common.BaseCommonActivity;

import java.util.Date;
import java.util.List;

/**
 * The manage-invites screen: earned rewards with Activate, the referral history, and inviting
 * more friends.
 */
public class ManageInvitiesActivity extends BaseCommonActivity implements ManageInvitiesContract.View {
    @BindView(R.id.premium_expiration)
    protected TextView premiumExpiration;

    @BindView(R.id.current_rewards)
    protected LinearLayout currentRewards;

    @BindView(R.id.reward_history)
    protected LinearLayout rewardHistory;

    @BindView(R.id.send_invites)
    protected View sendInvites;

    @BindView(R.id.progress)
    protected View progress;

    private ManageInvitiesContract.Presenter presenter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ManageInvitiesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_invites);
        setTitle(R.string.manage_invites_title);
        ButterKnife.bind(this);
        // The lambdas read the presenter field at click time, and by then onCreate has assigned it
        // below.
        findViewById(R.id.activate).setOnClickListener(view -> presenter.onActivateEarnedPremium());
        sendInvites.setOnClickListener(view -> presenter.onSendInvites());
        presenter = new ManageInvitiesPresenter(this, this);
        presenter.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void setPremiumExpirationVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also takes no space.
        premiumExpiration.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSendInvitesVisible(boolean visible) {
        sendInvites.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressVisible(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRewardHistory(List<ReferralHistory.Entry> history) {
        // Rows are cleared first, so repeated calls replace the list rather than append to it;
        // each row reads the email, two spaces, then the date in the device's date format.
        rewardHistory.removeAllViews();
        for (ReferralHistory.Entry entry : history) {
            addRow(rewardHistory, entry.email + "  " + DateFormat.getDateFormat(this).format(entry.date));
        }
    }

    @Override
    public void showCurrentRewards(List<String> rewards) {
        // Cleared first too, so an empty list leaves no rows.
        currentRewards.removeAllViews();
        for (String reward : rewards) {
            addRow(currentRewards, reward);
        }
    }

    /**
     * Appends one plain TextView with default styling to the given list.
     */
    private void addRow(LinearLayout list, String text) {
        TextView row = new TextView(this);
        row.setText(text);
        list.addView(row);
    }

    @Override
    public void showAlreadyPremiumMessage() {
        Toast.makeText(this, R.string.manage_invites_already_premium, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPremiumExpirationDate(Date date) {
        // A null date clears the text; otherwise the date, in the device's date format, fills the
        // manage_invites_premium_expiration string.
        premiumExpiration.setText(date == null ? null
                : getString(R.string.manage_invites_premium_expiration, DateFormat.getDateFormat(this).format(date)));
    }
}
