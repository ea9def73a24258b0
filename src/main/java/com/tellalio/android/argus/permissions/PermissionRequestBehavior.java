/*
 * Holds the string resources for one permission request's dialogs, built by
 * PermissionBehaviorProvider or getDefault. Only the denied and rationale messages vary. Both
 * denial titles, the permanent-denial message and the rationale title are the same for every
 * instance, and showRationale is always true.
 */
package com.tellalio.android.argus.permissions;

import android.support.annotation.StringRes;

import com.tellalio.android.argus.R;

/**
 * The texts shown around a permission request: the rationale before asking again, and the
 * explanation after a denial.
 */
public class PermissionRequestBehavior {
    public final @StringRes int deniedTitleId;
    public final @StringRes int deniedMessageId;
    public final @StringRes int permanentlyDeniedTitleId;
    public final @StringRes int permanentlyDeniedMessageId;
    public final @StringRes int rationaleTitleId;
    public final @StringRes int rationaleMessageId;
    public final boolean showRationale;

    /**
     * The constructor is package-private, so other packages get instances only from getDefault or
     * through this package's provider.
     */
    PermissionRequestBehavior(@StringRes int deniedMessageId, @StringRes int rationaleMessageId) {
        this.deniedTitleId = R.string.permission_denied_title;
        this.deniedMessageId = deniedMessageId;
        this.permanentlyDeniedTitleId = R.string.permission_denied_title;
        this.permanentlyDeniedMessageId = R.string.permission_permanently_denied_message;
        this.rationaleTitleId = R.string.permission_rationale_title;
        this.rationaleMessageId = rationaleMessageId;
        this.showRationale = true;
    }

    public static PermissionRequestBehavior getDefault() {
        return new PermissionRequestBehavior(R.string.permission_denied_message, R.string.permission_rationale_message);
    }
}
