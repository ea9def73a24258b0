package com.tellalio.android.argus.referrals;

import android.support.annotation.ColorInt;

/**
 * The invite screen: the invite picture and texts, and sharing the user's referral link.
 */
public interface SendReferralContract {

    interface View {
        /** Does nothing; stands in for a view that is gone. */
        View NULL = new View() {
            @Override
            public void showProgress(boolean show) {
            }

            @Override
            public void showInviteData(String imageUrl, String title, String subtitle) {
            }

            @Override
            public void setBackgroundColor(int color) {
            }

            @Override
            public void setInviteButtonVisible(boolean visible) {
            }
        };

        void showProgress(boolean show);

        void showInviteData(String imageUrl, String title, String subtitle);

        void setBackgroundColor(@ColorInt int color);

        void setInviteButtonVisible(boolean visible);
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onSendInvitation();
    }
}
