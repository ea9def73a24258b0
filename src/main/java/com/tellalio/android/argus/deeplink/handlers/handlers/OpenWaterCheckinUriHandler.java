/*
 * Starts adding a water check-in for an app-scheme link with the water authority, matched without
 * case, and reports it handled with true. Every other uri returns false.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;

/**
 * Handler for water uri - water opens the water check-in's add screen.
 */
public class OpenWaterCheckinUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_WATER.equalsIgnoreCase(uri.getAuthority())) {
            // Neither the context nor the start bundle is passed on. The check-in screen is
            // started through a static call with a fixed kind and name, so the uri's path and
            // query have no effect.
            CompletionActivity.startAndCreateCheckIn("drink", "water");
            rv = true;
        }
        return rv;
    }
}
