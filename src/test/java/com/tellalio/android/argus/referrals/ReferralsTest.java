/*
 * Drives the referral screens against the fake backend from BackendServerRule and checks what each
 * one shows and starts. The inviting flow loads the server's referral settings, opens the invite
 * screen from the premium page, sends a signed-out user to authentication and, once signed in,
 * shares a link that carries the user's id. The invited flow sets up a clicked-link session and
 * checks the welcome screen. The manage-invites tests load credits and history, redeem them for
 * premium, and show the failure toasts. Async results are polled with waitForMainThread, and no
 * test runs until its condition holds.
 */
package com.tellalio.android.argus.referrals;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import io.branch.referral.Branch;
import io.branch.referral.PrefHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Referrals as the app joins them: inviting from the premium page, the invited user's welcome, and
 * the manage-invites screen with its rewards, history and redeeming.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralsTest {

    /**
     * Gives each test a fresh fake server whose store, accounts and settings the tests fill in and
     * read back.
     */
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    /**
     * The Robolectric application, used to start activities, read started intents and grant
     * permissions.
     */
    private final Application mApplication = RuntimeEnvironment.getApplication();

    @Test
    public void inviteShowsTheServersTextsAsksToLogInThenSharesTheReferralLink() throws Exception {
        // These referral settings are put on the server before fetching, so the invite screen can
        // only show these texts and this colour if it read them from the fetched settings.
        Map<String, Object> settings = new HashMap<>();
        settings.put("imageUrl", "http://localhost/invite.png");
        settings.put("title", "Invite friends");
        settings.put("subtitle", "Get premium");
        // The colour has no alpha; the screen is expected to make it opaque, so "336699" becomes
        // 0xFF336699 in the check below.
        settings.put("backGroundColor", "336699");
        mServer.putSetting("referralSettings", settings);
        AZB.fetch(mApplication);
        // AZB.fetch works in the background, so the test polls until the referral settings are
        // there before opening any screen.
        BackendServerRule.waitForMainThread(() -> AZB.getReferralSettings() != null);

        PremiumPurchaseActivity premium = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();
        premium.findViewById(R.id.invite_friends).performClick();
        // The invite screen is built from the intent the premium page started, so its extras reach
        // it as they would on a device.
        SendReferralActivity activity = Robolectric.buildActivity(SendReferralActivity.class,
                shadowOf(mApplication).getNextStartedActivity()).setup().get();
        // The title is filled in after load, so waiting for it means the rest of the texts and the
        // colour are set too.
        BackendServerRule.waitForMainThread(() -> activity.titleText.length() > 0);
        assertEquals("Get premium", activity.subTitleText.getText().toString());
        assertEquals(0xFF336699, ((ColorDrawable) activity.mainView.getBackground()).getColor());

        // No one is signed in yet, so getting premium asks first in a dialog; its positive button
        // leads to sign-in.
        activity.getPremiumView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The authentication screen is started from posted work, so the main looper runs before
        // the started intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(mApplication).getNextStartedActivity().getComponent().getClassName());

        // The INTERNET permission is granted before the share step, which runs once a session
        // exists.
        shadowOf(mApplication).grantPermissions(android.Manifest.permission.INTERNET);
        String userId = mServer.signIn("ann@example.com").getUserId();
        SendReferralActivity signedIn = Robolectric.buildActivity(SendReferralActivity.class).setup().get();
        signedIn.getPremiumView.performClick();
        Intent chooser = shadowOf(mApplication).getNextStartedActivity();
        // The share goes through a chooser whose EXTRA_INTENT holds the share text; the link is
        // what follows ": " in that text.
        String link = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).split(": ")[1];
        // The link's "data" query parameter is Base64 JSON; decoded, its "referrer" must be the
        // signed-in user's id.
        String data = new String(Base64.decode(Uri.parse(link).getQueryParameter("data"), Base64.DEFAULT));
        assertEquals(userId, new JSONObject(data).getString("referrer"));
    }

    @Test
    public void invitedUserSeesTheWelcomeAndGoesOnIntoTheApp() throws Exception {
        // Branch's stored session params mark a clicked link with referrer "u1";
        // Branch.getInstance is called next so they are read before the check.
        PrefHelper.getInstance(mApplication).setSessionParams("{\"+clicked_branch_link\":true,\"referrer\":\"u1\"}");
        Branch.getInstance(mApplication);
        assertTrue(ReferralsManager.shouldShowReferralScreen());

        // start only starts the intent, so the test builds the activity from that intent.
        UserInvitedActivity.start(mApplication);
        UserInvitedActivity activity = Robolectric.buildActivity(UserInvitedActivity.class,
                shadowOf(mApplication).getNextStartedActivity()).setup().get();
        // Going on opens the main screen and finishes the welcome, so back does not return to it.
        activity.getPremiumView.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(mApplication).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manageInvitesListsRewardsAndHistoryAndActivateRedeemsThem() throws Exception {
        mServer.signIn("ann@example.com");
        // Two credits and one invite are written to the account's "referrals" record, keyed by the
        // account id, before the screen loads them.
        ObjectNode referrals = (ObjectNode) ObjectMapperProvider.getSharedJsonInstance().readTree(
                "{\"credits\":2,\"data\":[{\"email\":\"bob@example.com\",\"date\":1700000000000}]}");
        mServer.getStore().collection("referrals").put(mServer.getStore().account("ann@example.com").id, referrals);

        ManageInvitiesActivity activity = Robolectric.buildActivity(ManageInvitiesActivity.class).setup().get();
        // Both lists are filled from one server answer; waiting for both keeps the counts below
        // from racing the load.
        BackendServerRule.waitForMainThread(() -> activity.rewardHistory.getChildCount() > 0 && activity.currentRewards.getChildCount() > 0);
        assertEquals(2, activity.currentRewards.getChildCount());
        // Each credit becomes one "1 month" row, so 2 credits give 2 rows.
        assertEquals("1 month", ((TextView) activity.currentRewards.getChildAt(0)).getText().toString());
        // History rows start with the invited email, here the one entry in "data".
        assertTrue(((TextView) activity.rewardHistory.getChildAt(0)).getText().toString().startsWith("bob@example.com"));

        // Redeeming empties the current rewards once the server answers, which is what the wait
        // below watches.
        activity.findViewById(R.id.activate).performClick();
        BackendServerRule.waitForMainThread(() -> activity.currentRewards.getChildCount() == 0);
        PremiumStatus status = PremiumStatusHandler.getLastStatus();
        assertTrue(PremiumStatus.isPremiumFromAward(status));
        // Two monthly credits should push expiry past now plus 59 days (59 × 86,400,000 =
        // 5,097,600,000 ms), a bound a single month could not pass.
        assertTrue(status.getExpirationDate().getTime() > System.currentTimeMillis() + 59L * 24 * 3600 * 1000);
        assertTrue(activity.premiumExpiration.isShown());
    }

    @Test
    public void activateTellsASubscriberHeIsPremiumAndShowsAServerFailure() throws Exception {
        mServer.signIn("ann@example.com");
        ManageInvitiesActivity activity = Robolectric.buildActivity(ManageInvitiesActivity.class).setup().get();
        // This account has no referral record, so the redeem call fails and the failure shows as a
        // toast.
        activity.findViewById(R.id.activate).performClick();
        BackendServerRule.waitForMainThread(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to redeem premium!", ShadowToast.getTextOfLatestToast());

        mServer.markPaid("ann@example.com", false);
        // The premium status is refreshed from the server, and the wait lasts until the handler's
        // last status is premium.
        new PremiumStatusHandler().checkUserStatus(SessionController.getDefaultSession());
        BackendServerRule.waitForMainThread(() -> PremiumStatus.isPremium(PremiumStatusHandler.getLastStatus()));
        // With premium already known, the screen answers at once with a toast and no server call,
        // so no wait is needed.
        activity.findViewById(R.id.activate).performClick();
        assertEquals(mApplication.getString(R.string.manage_invites_already_premium), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manageInvitesOfflineShowsTheFailureAndHidesTheProgress() throws Exception {
        // Pointing the API at port 1 on localhost makes every request fail to connect.
        System.setProperty(API.SERVER_ADDRESS_PROPERTY, "http://localhost:1");
        ManageInvitiesActivity activity = Robolectric.buildActivity(ManageInvitiesActivity.class).setup().get();
        BackendServerRule.waitForMainThread(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Internet connection is not available!", ShadowToast.getTextOfLatestToast());
        // The progress indicator must be hidden again after the failure, not left spinning.
        assertFalse(activity.progress.isShown());
    }
}
