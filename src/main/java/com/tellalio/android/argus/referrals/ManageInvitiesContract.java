/*
 * Splits the manage-invites screen into a passive View and a Presenter. The View's methods only
 * toggle parts of the screen or show data they are handed. The Presenter receives the screen's
 * lifecycle calls and its two user actions, and decides what the view shows.
 */
package com.tellalio.android.argus.referrals;

import com.tellalio.android.argus.api.model.ReferralHistory;

import java.util.Date;
import java.util.List;

/**
 * The manage-invites screen: earned rewards, the referral history, redeeming the rewards as
 * premium and inviting more friends.
 */
public interface ManageInvitiesContract {

    interface View {
        /** Does nothing; stands in for a view that is gone. */
        View NULL = new View() {
            @Override
            public void setPremiumExpirationVisible(boolean visible) {
            }

            @Override
            public void setSendInvitesVisible(boolean visible) {
            }

            @Override
            public void showProgressVisible(boolean visible) {
            }

            @Override
            public void showRewardHistory(List<ReferralHistory.Entry> history) {
            }

            @Override
            public void showCurrentRewards(List<String> rewards) {
            }

            @Override
            public void showAlreadyPremiumMessage() {
            }

            @Override
            public void showPremiumExpirationDate(Date date) {
            }
        };

        void setPremiumExpirationVisible(boolean visible);

        void setSendInvitesVisible(boolean visible);

        void showProgressVisible(boolean visible);

        void showRewardHistory(List<ReferralHistory.Entry> history);

        void showCurrentRewards(List<String> rewards);

        void showAlreadyPremiumMessage();

        void showPremiumExpirationDate(Date date);
    }

    /**
     * The lifecycle calls come in pairs (onCreate/onDestroy, onResume/onPause); onSendInvites and
     * onActivateEarnedPremium are the screen's two user actions.
     */
    interface Presenter {
        void onCreate();

        void onDestroy();

        void onResume();

        void onPause();

        void onSendInvites();

        void onActivateEarnedPremium();
    }
}
