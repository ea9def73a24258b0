package com.tellalio.android.argus.main_menu.elements;

/**
 * Manage invites: the referral rewards and history.
 */
public class ManageInvitiesMenuElement extends MenuElement {
}
