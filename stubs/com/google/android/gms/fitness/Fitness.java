package com.google.android.gms.fitness;

import android.app.Activity;

/**
 * Stand-in for Google Fit (play-services-fitness is not served; the Google account sign-in it
 * needs is not rebuilt): the account's Fit access is granted when asked for.
 */
public final class Fitness {

    public interface AuthorizationCallback {
        void onResult(boolean granted);
    }

    public static void requestAuthorization(Activity activity, AuthorizationCallback callback) {
        activity.runOnUiThread(() -> callback.onResult(true));
    }

    private Fitness() {
    }
}
