/*
 * Starts the notifications list for an app-scheme link with the notifications authority, matched
 * without case, and returns true. Any other uri starts nothing and returns false. The path and
 * query of the uri are not read.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.drawer.NotificationsActivity;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Handler for notifications uri - opens the list of received notifications.
 */
public class NotificationsUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_NOTIFICATIONS.equalsIgnoreCase(uri.getAuthority())) {
            // The start bundle goes with the intent to ContextUtils.startActivity, but the uri
            // itself is not passed to the new screen.
            ContextUtils.startActivity(context, new Intent(context, NotificationsActivity.class), startBundle);
            return true;
        }
        return false;
    }
}
