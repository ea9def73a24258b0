/*
 * Sends market links on to whichever app handles them, matching by the scheme alone.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Handler for market uris - market://details?id=... opens the store app.
 */
public class MarketUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        if ("market".equalsIgnoreCase(uri.getScheme())) {
            ContextUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, uri), startBundle);
            rv = true;
        }
        return rv;
    }
}
