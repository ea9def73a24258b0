/*
 * Wraps one Picasso instance that downloads through the API's HTTP client and logs each failed
 * load, and offers helpers that load avatars, blog images, food photos and resized images into
 * views. init() must run before the other methods, because getInstance() reads the static instance
 * without a null check. Resized loads rewrite the path through GoogleImageResizer before Picasso
 * sees it. loadMeassuredImage waits for a posted pass on the view, so the target size can be taken
 * from the view's measured dimensions.
 */
package com.tellalio.android.argus.utils.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.Arrays;

public class PicassoHttps {
    private static final String LOG_TAG = "PicassoHttps";

    /**
     * Set once by init() and never replaced afterwards.
     */
    private static PicassoHttps instance;
    private static final int LONGEST_IMAGE_DIMENSION_SMALL = 550;
    private Picasso picasso;

    public static void init(final Context context) {
        // Later calls are ignored; the application context is kept, so the long-lived singleton
        // does not hold the caller's activity.
        if (instance == null) {
            instance = new PicassoHttps(context.getApplicationContext());
        }
    }

    public static Picasso getInstance() {
        // Throws NullPointerException if init() has not run yet.
        return instance.picasso;
    }

    /**
     * Creates a request to show an avatar on an ImageView.
     *
     * @param imagePath the URL for the avatar or null if no avatar
     */
    public static void buildAvatarRequest(final String imagePath, final ImageView imageView) {
        // fit() with centerCrop scales the image to the view's size and crops the overflow; the
        // placeholder shows until the image is loaded.
        getInstance().load(imagePath)
                .priority(Picasso.Priority.HIGH).fit().centerCrop()
                .placeholder(R.drawable.avatar_default_85x98)
                .into(imageView);
    }

    public static void buildAvatarRequest(final Uri imagePath, final ImageView imageView) {
        getInstance().load(imagePath)
                .priority(Picasso.Priority.HIGH).fit().centerCrop()
                .placeholder(R.drawable.avatar_default_85x98)
                .into(imageView);
    }

    public static RequestCreator loadResized(final String path,
                                             final int dimension,
                                             boolean cropIfNeccessary) {
        // Picasso loads the resizer's returned URL instead of the original path.
        final String overridePicassoUrl = GoogleImageResizer
                .resizeImage(path, dimension, cropIfNeccessary);
        PicassoUrlDebugger.logUrl(overridePicassoUrl, "PicassoHttps.loadResized");
        return getInstance().load(overridePicassoUrl);
    }

    public static RequestCreator loadResized(final String path) {
        // Uses 550 as the longest dimension, without cropping.
        return loadResized(path, LONGEST_IMAGE_DIMENSION_SMALL, false);
    }

    public static RequestCreator loadResized(final Uri path) {
        // A null Uri is passed on as a null path.
        return loadResized(path != null ? path.toString() : null);
    }

    public static Uri createUriForResourceId(int resourceId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + "si.modula.android.instantheartratf" + "/" + resourceId);
    }

    public static void loadBlogImage(String url, ImageView viewToAttachTransformations, Context context) {
        // The two transformations run in list order on the image after it has been resized to 200
        // by 150 and center-cropped.
        getInstance().load(url).transform(
                Arrays.asList(
                        new TextSaverTransformation(),
                        new RoundedCournersAndStrokeTransformation(
                                2.0F,
                                context))).centerCrop().resize(200, 150).into(viewToAttachTransformations);
    }

    private PicassoHttps(Context context) {
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(
                new TellalioDownloader(API.getInstance().getClient())
        );

        builder.listener((picasso, uri, exception) -> {
            Log.w(LOG_TAG,
                    "Could not load image URL \"" + uri + "\"", exception);
        });

        picasso = builder.build();
        // Makes this configured instance Picasso's global singleton as well; Picasso accepts that
        // only once, which init's null check keeps.
        Picasso.setSingletonInstance(picasso);
    }


    public static void loadMeassuredImage(String checkInPhoto, ImageView imageView) {
        loadMeassuredImage(checkInPhoto, imageView, null);
    }

    public static void loadMeassuredImage(String checkInPhoto, ImageView imageView, Callback callback) {
        if (imageView != null) {
            // Posting defers the work until after the view's layout pass, so its measured size is
            // available; an unmeasured view yields size 0.
            imageView.post(() -> {
                float minValue = Math.min(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                // A 400 by 300 view gives min 300, and 300 × 0.7 gives a target size of 210.
                int size = (int) (float) (minValue * 0.7);
                RequestCreator picassoBuilder = PicassoHttps.loadResized
                        (checkInPhoto, size, true).centerCrop().fit();

                // The callback is optional, and the no-callback overload passes null.
                if (callback == null) {
                    picassoBuilder.into(imageView);
                } else {
                    picassoBuilder.into(imageView, callback);
                }
            });
        }
    }

    public static void loadFoodBackground(@Nullable Uri foodPhoto, @Nullable ImageView imageView) {
        // A missing photo or view skips the load without any error.
        if (foodPhoto == null || imageView == null) {
            return;
        }

        PicassoHttps.loadResized(foodPhoto.toString()).fit().centerCrop().into(imageView);
    }

    public static void loadFoodBackground(@NonNull File foodPhoto, @Nullable ImageView imageView) {
        loadFoodBackground(Uri.fromFile(foodPhoto), imageView);
    }

}
