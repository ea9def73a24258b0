/*
 * Opens PremiumPurchaseActivity twice, first from the menu element before any product ids are
 * fetched and then from a deep link after a server setting supplies them, and checks that a
 * purchase leaves the user without premium. open() runs the opener, idles the main looper, checks
 * the next started activity is the purchase screen and builds it from that intent. subscription()
 * takes the nth button of the subscriptions container.
 */
package com.tellalio.android.argus.premium;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.elements.GetPremiumMenuElement;
import com.tellalio.android.argus.utils.AZB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    @Test
    public void theMenuAndTheLinkShowTheSubscriptionsAndABuyLeavesTheUserUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mServer.signIn("ann@example.com");
        PremiumPurchaseActivity fallback = open(() -> new GetPremiumMenuElement().onClick(
                Robolectric.buildActivity(Activity.class).setup().get()));
        // With no ids fetched yet, the second button shows a built-in id.
        assertEquals("com.fitnessbuddy.premium.instantheartratefree.1y.30usd.trial.7d", subscription(fallback, 1).getText().toString());

        // The setting holds the ids as one comma-separated string, and the buttons follow it in
        // order, so the first reads "premium.month".
        mServer.putSetting("productIds", Collections.singletonMap("productIds", "premium.month,premium.year"));
        AZB.fetch(app);
        // fetch is asynchronous, so the wait ends only once the ids are available.
        BackendServerRule.waitForMainThread(() -> AZB.GetProductIds() != null);
        PremiumPurchaseActivity page = open(() -> ParseDeepLinkActivity.launchDeepLinkActivity(app,
                Uri.parse("si.modula.android.instantheartratf://asset/purchase")));
        assertEquals("premium.month", subscription(page, 0).getText().toString());

        // The second button is premium.year; the status shows not paid at once, and the wait lets
        // the premium status handler record a status before premium is checked.
        subscription(page, 1).performClick();
        TextView status = page.findViewById(R.id.premium_purchase_status);
        assertEquals(page.getString(R.string.premium_purchase_not_paid), status.getText().toString());
        BackendServerRule.waitForMainThread(() -> PremiumStatusHandler.getLastStatus() != null);
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
        assertFalse(page.isFinishing());
    }

    private static PremiumPurchaseActivity open(Runnable opener) {
        opener.run();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PremiumPurchaseActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PremiumPurchaseActivity.class, started).setup().get();
    }

    /**
     * Buttons are the container's children in order; a child that is not a Button throws
     * ClassCastException.
     */
    private static Button subscription(PremiumPurchaseActivity page, int index) {
        return (Button) ((ViewGroup) page.findViewById(R.id.premium_subscriptions)).getChildAt(index);
    }
}
