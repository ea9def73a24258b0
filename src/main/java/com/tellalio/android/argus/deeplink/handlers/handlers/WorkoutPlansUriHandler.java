/*
 * Opens the workout plans screen for an app-scheme link whose authority is workoutplans in any
 * case, such as WorkoutPlans, and returns true. Any other uri returns false without starting
 * anything.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity;

/**
 * Handler for workout plans uri - workoutplans opens the workout plans.
 */
public class WorkoutPlansUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        // The authority here is a literal, not a DeepLinkUtils constant, and the path and query
        // are ignored.
        if (DeepLinkUtils.isAppScheme(uri) && "workoutplans".equalsIgnoreCase(uri.getAuthority())) {
            // The screen is started with the start bundle but without the uri.
            ContextUtils.startActivity(context, new Intent(context, WorkoutPlanActivity.class), startBundle);
            rv = true;
        }
        return rv;
    }
}
