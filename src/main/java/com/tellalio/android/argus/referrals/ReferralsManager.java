package com.tellalio.android.argus.referrals;

import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.instantheartrate.InstantHeartRateParameters;

import io.branch.referral.Branch;

import org.json.JSONObject;

/**
 * Referrals: invitation links through Branch, and the welcome of a user who came through one.
 */
public class ReferralsManager {

    /** The parameter of a referral link that names the inviting user. */
    static final String KEY_REFERRER = "referrer";
    private static final String KEY_CLICKED_BRANCH_LINK = "+clicked_branch_link";

    /**
     * True on the first start of the app when it was opened from a referral link, as Branch's
     * latest referring parameters tell.
     */
    public static boolean shouldShowReferralScreen() {
        JSONObject params = Branch.getInstance().getLatestReferringParams();
        return new InstantHeartRateParameters(ApplicationContextProvider.getApplicationContext()).isFirstLaunch()
                && params.optBoolean(KEY_CLICKED_BRANCH_LINK) && params.has(KEY_REFERRER);
    }
}
