/*
 * Handles app-scheme deep links with the challenge authority by opening the challenges web section
 * at the link's path, and returns whether it took the link.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.webintegration.WebIntegrationActivity;

/**
 * Handler for challenge uri - challenge opens the challenges web page, challenge/[id] the
 * challenge's.
 */
public class ChallengeUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        // The authority matches case-insensitively; a link with any other scheme or authority
        // starts nothing and returns false.
        if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_CHALLENGE.equalsIgnoreCase(uri.getAuthority())) {
            WebIntegrationActivity.start(context, WebIntegrationActivity.SECTION_CHALLENGES, uri, startBundle);
            rv = true;
        }
        return rv;
    }
}
