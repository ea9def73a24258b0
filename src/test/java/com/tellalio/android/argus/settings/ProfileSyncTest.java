/*
 * Checks the two-way profile sync: UserProfileRetriever reads the profile from the server and
 * hands it to a listener, and trySaveProfile starts UserProfileSyncService, whose handler writes
 * the profile back. The second test checks that the service skips an upload when the profile is
 * the same as the last one it uploaded, and sends it again after a "Reset last uploaded" action.
 */
package com.tellalio.android.argus.settings;

import android.content.Intent;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ProfileSyncTest {
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    @Test
    public void theProfileIsReadFromTheServerAndSavedBackToIt() throws Exception {
        mServer.signIn("ann@example.com");
        // The field is set on the server side only, so seeing it in the retrieved profile proves
        // the read went to the server.
        mServer.getStore().account("ann@example.com").profile.put("suggestedMealPlan", "low-carb");
        AtomicReference<UserProfile> retrieved = new AtomicReference<>();
        UserProfileRetriever retriever = new UserProfileRetriever();
        // The listener keeps the profile in an AtomicReference that the wait below polls from the
        // main thread.
        retriever.setRetrieveListener(retrieved::set);

        retriever.retrieveCurrentProfile();
        BackendServerRule.waitForMainThread(() -> retrieved.get() != null);
        assertEquals("low-carb", retrieved.get().suggestedMealPlan);

        retrieved.get().selectedMealPlan = "low-carb";
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's start started the step counting
        retriever.trySaveProfile(RuntimeEnvironment.getApplication());
        // trySaveProfile only starts the sync service; running its handler directly does the
        // upload at once.
        Intent sync = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(UserProfileSyncService.class, sync).get().onHandleIntent(sync);

        assertEquals("low-carb", mServer.getStore().account("ann@example.com").profile.get("selectedMealPlan").asText());
    }

    @Test
    public void anUnchangedProfileIsNotSentAgainUntilTheLastUploadIsReset() throws Exception {
        mServer.signIn("ann@example.com");
        UserProfileSyncService service = Robolectric.buildIntentService(UserProfileSyncService.class).get();
        Intent update = new Intent().putExtra("Action", "Update");
        // The first update uploads the profile and records it as the last one uploaded.
        service.onHandleIntent(update);
        // This field is added only on the server, so it stays only if the device does not send its
        // profile over it again.
        mServer.getStore().account("ann@example.com").profile.put("changedOnServer", true);

        // The device's profile is unchanged, so this update is skipped and the server field
        // survives.
        service.onHandleIntent(update);
        assertNotNull(mServer.getStore().account("ann@example.com").profile.get("changedOnServer"));

        service.onHandleIntent(new Intent().putExtra("Action", "Reset last uploaded"));
        // After the reset, the same profile is uploaded again and replaces the server's copy,
        // dropping the server-only field.
        service.onHandleIntent(update);
        assertNull(mServer.getStore().account("ann@example.com").profile.get("changedOnServer"));
    }
}
