package com.tellalio.android.argus.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso target that shows the loaded image in an image view: the placeholder while it loads,
 * the error drawable if it fails. With {@code fadeIn} the image fades in; with
 * {@code hideOnFailure} a failed load hides the view.
 */
public class ImageViewTarget implements Target {
    private static final long FADE_IN_MS = 200;

    private final ImageView mImageView;
    private final boolean mFadeIn;
    private final boolean mHideOnFailure;

    public ImageViewTarget(ImageView imageView, boolean fadeIn, boolean hideOnFailure) {
        mImageView = imageView;
        mFadeIn = fadeIn;
        mHideOnFailure = hideOnFailure;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageBitmap(bitmap);
        if (mFadeIn) {
            mImageView.setAlpha(0f);
            mImageView.animate().alpha(1f).setDuration(FADE_IN_MS);
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        mImageView.setImageDrawable(errorDrawable);
        if (mHideOnFailure) {
            mImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            mImageView.setImageDrawable(placeHolderDrawable);
        }
    }
}
