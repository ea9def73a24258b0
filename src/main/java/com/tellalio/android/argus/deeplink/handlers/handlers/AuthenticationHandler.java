/*
 * Opens the sign-in screen for an app-scheme link whose authority is signin.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;

/**
 * Handler for sign-in uri - signin opens the sign-in screen.
 */
public class AuthenticationHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        // The authority is a literal here and is compared ignoring case, so SignIn matches as
        // well.
        if (DeepLinkUtils.isAppScheme(uri) && "signin".equalsIgnoreCase(uri.getAuthority())) {
            // Starts with the NEW_TASK parameter. The start bundle is not used, and the path and
            // query are not read.
            AuthenticationActivity.start(context, AuthenticationActivity.Params.NEW_TASK);
            rv = true;
        }
        return rv;
    }
}
