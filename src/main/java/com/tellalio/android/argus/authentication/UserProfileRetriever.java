package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.settings.UserProfileSyncService;

/**
 * Finds the profile a screen works on, from the first of its sources that has one, hands it to the
 * screen's settings helper and listener, and saves it back as the user's profile.
 */
public class UserProfileRetriever {
    private final SettingsHelper mSettingsHelper;
    private UserRetrieveListener mListener;
    private UserProfile mUserProfile;

    /** Told of the profile found. */
    public interface UserRetrieveListener {
        void onRetrieved(UserProfile userProfile);
    }

    public UserProfileRetriever() {
        this(null);
    }

    public UserProfileRetriever(@Nullable SettingsHelper settingsHelper) {
        mSettingsHelper = settingsHelper;
    }

    public void setRetrieveListener(UserRetrieveListener listener) {
        mListener = listener;
    }

    /**
     * Takes the profile of the first source that has one and tells the listener on the next turn of
     * the main loop (the screens that call this finish their setup first); nothing when none has.
     */
    public void retrieve(UserProfileSources... sources) {
        UserProfile profile = forceRetrieve(sources);
        if (profile != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliver(profile));
        }
    }

    /** Takes the profile of the first source that has one and returns it (any thread). */
    @Nullable
    public UserProfile forceRetrieve(UserProfileSources... sources) {
        for (UserProfileSources source : sources) {
            UserProfile profile = source.get();
            if (profile != null) {
                mUserProfile = profile;
                return profile;
            }
        }
        return null;
    }

    /** Reads the signed-in user's profile from the server (the kept one when it can't be read), else the not-signed-in one. */
    public void retrieveCurrentProfile() {
        if (SessionController.getDefaultSession() == null) {
            retrieve(UserProfileSources.NOT_LOGGED);
            return;
        }
        API.getInstance().asyncCallRequest(new UserProfileRequest(), new API.OnAPIAsyncResponse<UserProfile>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile response) {
                UserProfileManager.setLoggedUserProfile(response);
                deliver(response);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException exception) {
                retrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
            }
        });
    }

    public boolean hasUserProfile() {
        return mUserProfile != null;
    }

    /** Keeps the profile (the helper's, where the screen has one) as the user's and sends it to the server. */
    public void trySaveProfile(Context context) {
        UserProfile profile = mSettingsHelper != null && mSettingsHelper.getUserProfile() != null
                ? mSettingsHelper.getUserProfile() : mUserProfile;
        if (profile == null) {
            return;
        }
        UserProfileManager.setLoggedUserProfile(profile);
        if (SessionController.getDefaultSession() != null) {
            context.startService(new Intent(context, UserProfileSyncService.class)
                    .putExtra(UserProfileSyncService.EXTRA_ACTION, UserProfileSyncService.ACTION_UPDATE));
        }
    }

    /** Puts the profile under profileKey and whether it is the signed-in user's under usesDefaultKey. */
    public void saveTo(Bundle bundle, String profileKey, String usesDefaultKey) {
        UserProfile profile = mSettingsHelper != null ? mSettingsHelper.getUserProfile() : mUserProfile;
        bundle.putParcelable(profileKey, profile);
        bundle.putBoolean(usesDefaultKey, profile != null && profile == UserProfileManager.getLoggedUserProfile());
    }

    private void deliver(UserProfile profile) {
        mUserProfile = profile;
        if (mSettingsHelper != null) {
            mSettingsHelper.setUserProfile(profile);
        }
        if (mListener != null) {
            mListener.onRetrieved(profile);
        }
    }
}
