/*
 * Sends an app-scheme link with the launcher-or-sign-in authority to one of two screens. It goes
 * to the launcher screen when a default session exists and to the sign-in screen otherwise. Both
 * branches count as handled, so only other uris return false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Handler for open-launcher-signin uri: opens the launcher when a user is signed in, else the
 * sign-in screen.
 */
public class StartLauncherUrlHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_SHOW_LAUNCHER_OR_SIGN_IN.equalsIgnoreCase(uri.getAuthority())) {
            // The session is read at the moment the link is handled, so the choice follows the
            // sign-in state at that time.
            if (SessionController.getDefaultSession() != null) {
                Intent intent = new Intent(context, LaunchHelper.getLauncherClass());
                // CLEAR_TOP removes any screens above an existing launcher in its task. NEW_TASK
                // lets the start work from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextUtils.startActivity(context, intent, startBundle);
            } else {
                // This branch does not pass the start bundle on.
                AuthenticationActivity.start(context, AuthenticationActivity.Params.NEW_TASK);
            }
            rv = true;
        }
        return rv;
    }
}
