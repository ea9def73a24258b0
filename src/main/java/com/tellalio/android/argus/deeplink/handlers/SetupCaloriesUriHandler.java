/*
 * Opens the calories settings screen for an app-scheme link whose authority is the calories one.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.settings.CaloriesSettingsActivity;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Handler for calories setup uri - calories/setup opens the calories settings.
 */
public class SetupCaloriesUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        // Only the scheme and the authority are checked, the authority ignoring case. The path is
        // not read, so any path under this authority opens the same screen.
        if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_CALORIES.equalsIgnoreCase(uri.getAuthority())) {
            // The explicit intent carries nothing from the link.
            ContextUtils.startActivity(context, new Intent(context, CaloriesSettingsActivity.class), startBundle);
            rv = true;
        }
        return rv;
    }
}
