/*
 * A menu entry titled with the manage-invites string; a tap starts ManageInvitiesActivity from the
 * given activity.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.referrals.ManageInvitiesActivity;

/**
 * Manage invites: the referral rewards and history.
 */
public class ManageInvitiesMenuElement extends MenuElement {

    @Override
    public int getTitle() {
        return R.string.menu_manage_invites;
    }

    @Override
    public void onClick(Activity activity) {
        ManageInvitiesActivity.start(activity);
    }
}
