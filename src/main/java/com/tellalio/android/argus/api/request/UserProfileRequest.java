package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Reads the signed-in user's profile, or saves the given one and reads back what the server keeps.
 */
public class UserProfileRequest extends APIRequest<UserProfile> {
    private final UserProfile mProfile;

    public UserProfileRequest() {
        this(null);
    }

    public UserProfileRequest(UserProfile profileToSave) {
        super(profileToSave == null ? "GET" : "PUT", "me/profile", UserProfile.class);
        mProfile = profileToSave;
    }

    @Override
    public Object getBody() {
        return mProfile;
    }
}
