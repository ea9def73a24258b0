package com.tellalio.android.instantheartrate.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Helpers of the heart-rate app's screens.
 */
public class Utils {

    private static final String ONBOARDING_PACKAGE = "com.tellalio.android.argus.onboarding.";

    /**
     * Starts the first screen of an onboarding flow; the flow names the onboarding screens by their
     * class names, e.g. "GetStartedActivity".
     */
    public static void startOnBoardingActivity(ArrayList<String> flow, Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, ONBOARDING_PACKAGE + flow.get(0)));
    }
}
