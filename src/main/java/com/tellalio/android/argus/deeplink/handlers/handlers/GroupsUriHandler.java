/*
 * Opens the groups web section for an app-scheme link whose authority is group or groups, compared
 * without case, and returns true. The whole uri and the start bundle are passed on to the web
 * screen. Any other uri returns false and launches nothing.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.webintegration.WebIntegrationActivity;

/**
 * Handler for group and groups uris - groups opens the groups web page, group/[id] the group's.
 */
public class GroupsUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        // getAuthority() is null for a uri without one, and equalsIgnoreCase(null) is false, so
        // such links are not handled. Both spellings lead to the same section.
        if (DeepLinkUtils.isAppScheme(uri) && (DeepLinkUtils.AUTHORITY_GROUP.equalsIgnoreCase(uri.getAuthority())
                || DeepLinkUtils.AUTHORITY_GROUPS.equalsIgnoreCase(uri.getAuthority()))) {
            WebIntegrationActivity.start(context, WebIntegrationActivity.SECTION_GROUPS, uri, startBundle);
            rv = true;
        }
        return rv;
    }
}
