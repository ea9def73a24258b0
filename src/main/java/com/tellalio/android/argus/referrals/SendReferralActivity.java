/*
 * Shows one referral invitation. It binds its views with ButterKnife and hands the logic to a
 * SendReferralPresenter. The presenter fills in the image, title, subtitle, background color,
 * progress and invite button through the view methods below. The close icon finishes the activity,
 * and taps on the invite panel go to presenter.onSendInvitation. onDestroy is passed on to the
 * presenter.
 */
package com.tellalio.android.argus.referrals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SendReferralActivity extends BaseCommonActivity implements SendReferralContract.View {
    @BindView(R.id.mainView)
    protected LinearLayout mainView;

    @BindView(R.id.imageview)
    protected ImageView imageView;

    @BindView(R.id.title)
    protected TextView titleText;

    @BindView(R.id.subtitle)
    protected TextView subTitleText;

    @BindView(R.id.getPremiumView)
    protected RelativeLayout getPremiumView;

    @BindView(R.id.getpremiumtext)
    protected TextView getpremiumtext;

    @BindView(R.id.full_screen_progress)
    protected View progress;

    @BindView(R.id.cross)
    protected CenteredCustomFontView crossView;

    private SendReferralContract.Presenter presenter;

    /**
     * Convenience launcher that needs only the calling activity, since the screen takes no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SendReferralActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_referral);
        ButterKnife.bind(this);
        // Created only after ButterKnife.bind, so the bound fields are set before the presenter's
        // onCreate or any view method it calls.
        presenter = new SendReferralPresenter(this, this);
        presenter.onCreate();

        crossView.setText(ArgusIconMap.getInstance().get("close"));
        crossView.setOnClickListener(view -> {
            SendReferralActivity.this.finish();
        });

        Globals.changeDrawableBackground(getPremiumView, this, R.color.white);
        getPremiumView.setOnClickListener(view -> presenter.onSendInvitation());
    }

    @Override
    public void showProgress(boolean show) {
        // GONE takes the full-screen overlay out of the layout entirely while it is hidden.
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    public void showInviteData(String imageUrl, String title, String subtitle) {
        // The image is loaded asynchronously by the shared Picasso instance, so the texts appear
        // before it does.
        PicassoHttps.getInstance().load(imageUrl).into(imageView);
        titleText.setText(title);
        subTitleText.setText(subtitle);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        mainView.setBackgroundColor(color);
    }

    @Override
    public void setInviteButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift when
        // the button appears.
        if (visible) {
            getPremiumView.setVisibility(View.VISIBLE);
        } else {
            getPremiumView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is notified after the activity's own teardown.
        presenter.onDestroy();
    }
}
