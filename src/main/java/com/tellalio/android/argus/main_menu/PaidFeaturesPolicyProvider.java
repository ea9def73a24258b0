package com.tellalio.android.argus.main_menu;

import android.content.Context;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Which paid features a user has: the free edition of the app shows ads and locks the longer
 * insights ranges until the user is premium.
 */
public class PaidFeaturesPolicyProvider {

    private static final String PRO_VERSION_PACKAGE_ID = "com.tellalio.instantheartrate.full";

    private final Context mContext;

    private PaidFeaturesPolicyProvider(Context context) {
        mContext = context;
    }

    public static PaidFeaturesPolicyProvider from(Context context) {
        return new PaidFeaturesPolicyProvider(context);
    }

    public boolean isFreeVersion() {
        return !PRO_VERSION_PACKAGE_ID.equals(mContext.getPackageName());
    }

    public boolean shouldShowAds() {
        return isFreeVersion() && !isPremium();
    }

    public boolean shouldUnlockTimeSpans() {
        return !isFreeVersion() || isPremium();
    }

    private boolean isPremium() {
        return PremiumStatus.isPremium(UserProfile.getPremiumStatus());
    }
}
