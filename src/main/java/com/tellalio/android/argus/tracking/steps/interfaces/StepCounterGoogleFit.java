package com.tellalio.android.argus.tracking.steps.interfaces;

import android.app.Activity;

import com.google.android.gms.fitness.Fitness;

/**
 * Steps from Google Fit: the account's Fit access is asked for before Fit is used.
 */
public class StepCounterGoogleFit {

    public static void authorize(Activity activity, Runnable onAuthorized, Runnable onFailed) {
        Fitness.requestAuthorization(activity, granted -> (granted ? onAuthorized : onFailed).run());
    }
}
