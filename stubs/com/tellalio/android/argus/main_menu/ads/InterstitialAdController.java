// Stand-in for the app's interstitial-ad controller. The ad service is not rebuilt: no
// interstitial is ever due, and the work that would follow an ad runs at once.
package com.tellalio.android.argus.main_menu.ads;

/**
 * Decides when a full-screen ad shows between two steps of the app; never, here.
 */
public class InterstitialAdController {

    public boolean shouldShowInterstitial() {
        return false;
    }

    public void showInterstitialAnd(Runnable afterAd) {
        afterAd.run();
    }

    public void onDestroy() {
    }
}
