/*
 * Hands mailto links on to the system's e-mail apps.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Handler for e-mail uris - mailto:[address] opens the system's e-mail app.
 */
public class EMailUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        // Matched on the scheme alone, ignoring case.
        if ("mailto".equalsIgnoreCase(uri.getScheme())) {
            // ACTION_SENDTO gets the whole uri, so the address and any subject or body in its
            // query reach the receiving app; the start bundle is passed along.
            ContextUtils.startActivity(context, new Intent(Intent.ACTION_SENDTO, uri), startBundle);
            rv = true;
        }
        return rv;
    }
}
