// Stand-in for the app's banner-ad helper. The ad service is not rebuilt: no banner is loaded
// into the container; the helper only passes on the user updates it is told of.
package com.tellalio.android.argus.ads;

import android.app.Activity;
import android.content.Intent;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Puts the banner ad of the main screen into its container, for users who see ads.
 */
public class AdPaymentHelper {

    public AdPaymentHelper(AdsContainer adsContainer, Activity activity) {
    }

    public void initialize() {
    }

    public void changePage(int position) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Runs the callback once the banner state fits the updated user. */
    public void onUserUpdated(UserProfile userProfile, Runnable onAdsStateChanged) {
        onAdsStateChanged.run();
    }

    public void onDestroy() {
    }
}
