/*
 * Opens a user's page for an app-scheme link with the user authority and at least one path
 * segment.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;

/**
 * Handler for user uri - user/[user id] opens the user's page.
 */
public class UserUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        // Without the segment check, get(0) below would throw on a link that has no path.
        if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_USER.equalsIgnoreCase(uri.getAuthority())
                && !uri.getPathSegments().isEmpty()) {
            // Only the first segment is taken as the user id, so user/abc/more opens user abc.
            UserDetailsActivity.start(context, null, uri.getPathSegments().get(0));
            rv = true;
        }
        return rv;
    }
}
