package com.tellalio.android.instantheartrate.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;

/**
 * The premium starter screen: shown once, on a later start of the app, to an unpaid user who is
 * not on the way to sign-in. Once it has shown, the last-chance offer follows every few app opens.
 */
public class ShowPremiumStarterScreenHelper {

    /**
     * @param notFirstRun        true once the app has started before (MainActivity's ON_LAUNCH flag)
     * @param lastChanceOverride AZB's number of app opens between last-chance offers; "0" turns the
     *                           premium prompts off
     */
    public static void showStarterKit(Activity activity, boolean notFirstRun, boolean authenticationStarted,
                                      String lastChanceOverride, SharedPreferences prefs, boolean isPremium) {
        if (isPremium || !notFirstRun || authenticationStarted || "0".equals(lastChanceOverride)
                || prefs.getBoolean(MainActivity.PREF_PREMIUM_KIT, false)) {
            return;
        }
        prefs.edit().putBoolean(MainActivity.PREF_PREMIUM_KIT, true).apply();
        PremiumPurchaseActivity.start(activity);
    }
}
