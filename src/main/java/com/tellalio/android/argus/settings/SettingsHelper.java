package com.tellalio.android.argus.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Holds the profile a settings screen edits, and keeps it across the screen's recreation.
 */
public class SettingsHelper {
    private static final String KEY_USER_PROFILE = "SettingsHelper:UserProfile";
    protected final Context mContext;
    private UserProfile mUserProfile;

    public SettingsHelper(Context context) {
        mContext = context;
    }

    @Nullable
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
    }

    public void saveToBundle(Bundle bundle) {
        bundle.putParcelable(KEY_USER_PROFILE, mUserProfile);
    }

    public void loadFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(KEY_USER_PROFILE)) {
            mUserProfile = bundle.getParcelable(KEY_USER_PROFILE);
        }
    }
}
