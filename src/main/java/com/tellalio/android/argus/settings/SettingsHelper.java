package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.R;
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

    /**
     * Offers to take a photo or to pick one; the picture comes back to the activity's
     * onActivityResult under the request code.
     */
    public void showTakePhotoDialog(Activity activity, CharSequence title, int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(R.array.take_photo_options, (dialog, which) -> activity.startActivityForResult(which == 0
                        ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode))
                .show();
    }
}
