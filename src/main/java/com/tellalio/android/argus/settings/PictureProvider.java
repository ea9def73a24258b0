package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.FileUtils;

import java.io.File;

/**
 * Lets the user take a photo or pick a picture; the activity's result gives its URI back.
 */
public class PictureProvider {
    private int mRequestCode = -1;
    private Uri mPhotoUri;

    /**
     * Offers to take a photo or to choose a picture; the choice is started for a result under the
     * request code. onCancel (may be null) runs when the dialog is cancelled.
     */
    public void showTakePhotoDialog(Activity activity, CharSequence title, int requestCode, @Nullable Runnable onCancel) {
        mRequestCode = requestCode;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(R.array.take_photo_options, (dialog, which) -> {
                    Intent intent;
                    if (which == 0) {
                        File photo = new File(activity.getCacheDir(), "pictures/photo.jpg");
                        photo.getParentFile().mkdirs();
                        mPhotoUri = FileUtils.getUriForFile(photo);
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
                                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        mPhotoUri = null;
                        intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    }
                    activity.startActivityForResult(intent, requestCode);
                })
                .setOnCancelListener(dialog -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .show();
    }

    /** The taken or chosen picture of the dialog's request; null for other requests or when none came. */
    @Nullable
    public Uri getUriFromActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != mRequestCode || resultCode != Activity.RESULT_OK) {
            return null;
        }
        return data != null && data.getData() != null ? data.getData() : mPhotoUri;
    }
}
