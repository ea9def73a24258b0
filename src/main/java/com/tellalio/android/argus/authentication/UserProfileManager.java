package com.tellalio.android.argus.authentication;

import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Keeps the signed-in user's profile on the device, across app starts; the profile sync service
 * sends it to the server.
 */
public class UserProfileManager {
    private static final StoredValue<UserProfile> sLoggedUserProfile = new StoredValue<>("loggedUserProfile", UserProfile.class);

    @Nullable
    public static UserProfile getLoggedUserProfile() {
        return sLoggedUserProfile.get();
    }

    public static void setLoggedUserProfile(@Nullable UserProfile userProfile) {
        sLoggedUserProfile.set(userProfile);
    }
}
