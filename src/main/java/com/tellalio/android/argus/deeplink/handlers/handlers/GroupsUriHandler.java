package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for group and groups uris - they open the main screen (thin form; [O] gives them the
 * groups pages).
 */
public class GroupsUriHandler extends MyActivityUriHandler {

    public GroupsUriHandler() {
        super(DeepLinkUtils.AUTHORITY_GROUPS, null);
    }

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        return super.handleUri(context, DeepLinkUtils.AUTHORITY_GROUP.equalsIgnoreCase(uri.getAuthority())
                ? uri.buildUpon().authority(DeepLinkUtils.AUTHORITY_GROUPS).build() : uri, startBundle);
    }
}
