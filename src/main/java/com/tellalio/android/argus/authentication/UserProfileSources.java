package com.tellalio.android.argus.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * A place a profile can come from, for {@link UserProfileRetriever}: the signed-in user's, the
 * profile of a user who is not signed in, or one handed over in a bundle or intent extra.
 */
public abstract class UserProfileSources {
    /** The signed-in user's profile as kept on the device; nothing without a session. */
    public static final UserProfileSources LOGGED = new UserProfileSources() {
        @Override
        UserProfile get() {
            return SessionController.getDefaultSession() == null ? null : UserProfileManager.getLoggedUserProfile();
        }
    };

    /** The profile of a user who is not signed in: the one kept on the device, else a new one. */
    public static final UserProfileSources NOT_LOGGED = new UserProfileSources() {
        @Override
        UserProfile get() {
            UserProfile profile = UserProfileManager.getLoggedUserProfile();
            return profile != null ? profile : new UserProfile();
        }
    };

    public static UserProfileSources from(@Nullable final Bundle bundle, final String key) {
        return new UserProfileSources() {
            @Override
            UserProfile get() {
                return bundle == null ? null : bundle.getParcelable(key);
            }
        };
    }

    public static UserProfileSources from(@Nullable Intent intent, String key) {
        return from(intent == null ? null : intent.getExtras(), key);
    }

    /** The profile, or null when this source has none. */
    @Nullable
    abstract UserProfile get();
}
