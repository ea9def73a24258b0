// Stand-in for the factory of the app's interstitial-ad controllers. The ad service is not
// rebuilt: the controllers it makes show no ad.
package com.tellalio.android.argus.main_menu.ads;

import android.app.Activity;

/**
 * Makes the interstitial controller of a screen from its ad unit, preference name and delay.
 */
public class InterstitatialAdFactory {

    public static InterstitialAdController newInstance(Activity activity, int adUnitId, String preferencesName, int showDelayInMinutes) {
        return new InterstitialAdController();
    }
}
