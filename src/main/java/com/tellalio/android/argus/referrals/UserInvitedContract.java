package com.tellalio.android.argus.referrals;

/**
 * The welcome page of a user who came through a referral link.
 */
public interface UserInvitedContract {

    interface View {
        void finish();
    }

    interface Presenter {
        void onPageClosed();

        void onDestroy();
    }
}
