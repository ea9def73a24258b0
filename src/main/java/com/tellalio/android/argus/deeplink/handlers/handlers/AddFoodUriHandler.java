/*
 * Starts a new food check-in from an app-scheme add_food link, for the meal named in its query.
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
 * Handler for add food uri - add_food/?meal=[meal] opens the food check-in's add screen for that
 * meal.
 */
public class AddFoodUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        // Only the scheme and the authority are checked; the path and any other query parameters
        // are ignored.
        if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_ADD_FOOD.equalsIgnoreCase(uri.getAuthority())) {
            // The meal is null when the link has no meal parameter, and it is passed on as is;
            // ?meal=lunch passes lunch.
            CompletionActivity.startAndCreateCheckIn("food", uri.getQueryParameter("meal"));
            rv = true;
        }
        return rv;
    }
}
