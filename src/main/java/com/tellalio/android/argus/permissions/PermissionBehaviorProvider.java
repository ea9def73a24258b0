/*
 * Picks the request texts for a permission: fine location and accounts get their own denied and
 * rationale messages, and every other permission gets the default pair from
 * PermissionRequestBehavior.getDefault.
 */
package com.tellalio.android.argus.permissions;

import com.tellalio.android.argus.R;

/**
 * Gives each permission the texts that explain what the app needs it for.
 */
class PermissionBehaviorProvider {

    PermissionRequestBehavior getBehavior(Permission permission) {
        switch (permission) {
            case ACCESS_FINE_LOCATION:
                return new PermissionRequestBehavior(R.string.permission_location_denied_message,
                        R.string.permission_location_rationale_message);
            case GET_ACCOUNTS:
                return new PermissionRequestBehavior(R.string.permission_accounts_denied_message,
                        R.string.permission_accounts_rationale_message);
            default:
                return PermissionRequestBehavior.getDefault();
        }
    }
}
