package com.tellalio.android.argus.authentication;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UserProfileRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    @Test
    public void profileSavedToTheServerReadsBackWithFieldsTheAppDoesNotKnow() throws Exception {
        mServer.signIn("ann@example.com");
        UserProfile profile = API.getInstance().callRequest(new UserProfileRequest());
        profile.suggestedMealPlan = "balanced";
        profile.favouriteRecipes = new ArrayList<>(Arrays.asList("r1", "r2"));

        API.getInstance().callRequest(new UserProfileRequest(profile));

        // Read back with a fresh request, so the values come from the server and not from the
        // object that was sent.
        UserProfile read = API.getInstance().callRequest(new UserProfileRequest());
        assertEquals("balanced", read.suggestedMealPlan);
        assertEquals(Arrays.asList("r1", "r2"), read.favouriteRecipes);
        assertEquals("ann@example.com", read.getEmail());
    }

    @Test
    public void everyAccountIsUnpaidUntilMarkedPaidAndSignOutClearsTheStatus() throws Exception {
        Session session = mServer.signIn("bob@example.com");
        assertFalse(checkStatus(session).isPremium());
        // The app-wide status agrees with the unpaid answer just checked.
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));

        mServer.markPaid("bob@example.com", true);
        PremiumStatus paid = checkStatus(session);
        assertTrue(PremiumStatus.isPremium(paid));
        assertTrue(PremiumStatus.isPremiumFromAward(paid));
        assertTrue(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));

        // With the default session cleared there is no cached status, and isPremium treats null as
        // not premium.
        SessionController.setDefaultSession(null);
        assertNull(UserProfile.getPremiumStatus());
        assertFalse(PremiumStatus.isPremium(null));
    }

    private static PremiumStatus checkStatus(Session session) throws InterruptedException {
        AtomicReference<PremiumStatus> answer = new AtomicReference<>();
        // The answer arrives through the main looper, so the helper polls until the callback has
        // set a status; a null status keeps it waiting up to the rule's limit.
        new PremiumStatusHandler().checkUserStatus(session, (status, error) -> answer.set(status));
        BackendServerRule.waitForMainThread(() -> answer.get() != null);
        return answer.get();
    }
}
