package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.instantheartrate.InstantHeartRateParameters;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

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

    /**
     * The user's invitation link, made by Branch. Without a Branch session Branch makes no short
     * link; its failure answer, which comes at once then, is the long form of the link with the
     * same parameters. Null when Branch gives neither.
     */
    public static Uri createReferralLink(UserProfile userProfile, Context context) {
        Branch.getInstance(context);
        LinkProperties properties = new LinkProperties()
                .setFeature("referral")
                .addControlParameter(KEY_REFERRER, userProfile.getId());
        BranchUniversalObject content = new BranchUniversalObject()
                .setCanonicalIdentifier("referral/" + userProfile.getId())
                .setTitle(context.getString(R.string.invite_share_subject));
        final String[] link = {content.getShortUrl(context, properties, true)};
        if (link[0] == null) {
            content.generateShortUrl(context, properties, (url, error) -> link[0] = url, true);
        }
        return link[0] == null ? null : Uri.parse(link[0]);
    }

    /** Offers the link to the apps that share text. */
    public static void shareReferralLink(Uri link, Context context) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.invite_share_subject))
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_share_text, link));
        context.startActivity(Intent.createChooser(share, context.getString(R.string.invite_share_title))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
