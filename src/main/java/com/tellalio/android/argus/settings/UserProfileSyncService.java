/*
 * Does its work on the IntentService's single worker thread, one intent at a time, so the blocking
 * server call in update() never runs on the main thread. An update serializes the logged-in
 * profile to JSON and compares it with the JSON stored after the last successful upload; only a
 * difference causes a request. The server's answer then replaces the local profile and becomes the
 * stored JSON, and an event tells the app.
 */
package com.tellalio.android.argus.settings;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.TellalioEventBus;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;

/**
 * Sends the user's profile to the server. Extra "Action": "Update" uploads the kept profile when it
 * changed since the last upload and keeps what the server answers; "Reset last uploaded" forgets
 * the last upload (on sign-out), so that the next update is sent whatever it holds.
 */
public class UserProfileSyncService extends IntentService {
    /**
     * Callers put ACTION_UPDATE or ACTION_RESET_LAST_UPLOADED under this extra; any other value is
     * ignored.
     */
    public static final String EXTRA_ACTION = "Action";
    public static final String ACTION_UPDATE = "Update";
    public static final String ACTION_RESET_LAST_UPLOADED = "Reset last uploaded";
    private static final String LOG_TAG = UserProfileSyncService.class.getSimpleName();
    private static final String PREFERENCES = "profileSync";
    /**
     * Holds the JSON text of the profile the server last returned, not of the one that was sent.
     */
    private static final String KEY_LAST_UPLOADED = "lastUploaded";

    public UserProfileSyncService() {
        super("UserProfileSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing extra gives a null action, which matches neither branch, so
        // nothing happens.
        String action = intent == null ? null : intent.getStringExtra(EXTRA_ACTION);
        if (ACTION_RESET_LAST_UPLOADED.equals(action)) {
            getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(KEY_LAST_UPLOADED).apply();
        } else if (ACTION_UPDATE.equals(action)) {
            update();
        }
    }

    private void update() {
        UserProfile profile = UserProfileManager.getLoggedUserProfile();
        // With no profile or no session it returns before reading or changing the stored copy.
        if (profile == null || SessionController.getDefaultSession() == null) {
            return;
        }
        try {
            String json = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(profile);
            // A plain string comparison: it skips the upload only when the mapper writes the same
            // text, field order included; a missing stored value (null) never matches, so the
            // first update always uploads.
            if (json.equals(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LAST_UPLOADED, null))) {
                return;
            }
            UserProfile saved = API.getInstance().callRequest(new UserProfileRequest(profile));
            // The local profile becomes the server's version before it is recorded, so the next
            // update compares like with like and does not upload again.
            UserProfileManager.setLoggedUserProfile(saved);
            getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(KEY_LAST_UPLOADED, ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(saved)).apply();
            TellalioEventBus.profileUpdated(this);
        } catch (APIException | IOException e) {
            // On any failure the stored copy stays as it was, so the next update tries the upload
            // again.
            Log.w(LOG_TAG, "Profile not uploaded", e);
        }
    }
}
