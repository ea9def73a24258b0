package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;

import com.tellalio.android.argus.R;

/**
 * Manage invites: the referral rewards and history.
 */
public class ManageInvitiesMenuElement extends MenuElement {

    @Override
    public int getTitle() {
        return R.string.menu_manage_invites;
    }

    /** The invites screen comes with the referrals ([L]). */
    @Override
    public void onClick(Activity activity) {
    }
}
