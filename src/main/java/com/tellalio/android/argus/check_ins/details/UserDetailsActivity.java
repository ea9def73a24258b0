package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;

/**
 * A user's page: their profile picture, growing out of the avatar that was tapped.
 */
public class UserDetailsActivity extends AppCompatActivity {

    private static final String EXTRA_USER_ID = "userId";
    private static final String TRANSITION_AVATAR = "avatar";

    public static void start(Context context, @Nullable View sharedView, String userId) {
        // The shared-element transition needs both an Activity and a view. From any other context,
        // or with no view, the page opens without the animation.
        Bundle options = context instanceof Activity && sharedView != null ? ActivityOptionsCompat
                .makeSceneTransitionAnimation((Activity) context, sharedView, TRANSITION_AVATAR).toBundle() : null;
        ContextUtils.startActivity(context, new Intent(context, UserDetailsActivity.class).putExtra(EXTRA_USER_ID, userId), options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        ImageView picture = findViewById(R.id.user_details_picture);
        // This must be the same name passed to makeSceneTransitionAnimation, or the tapped avatar
        // is not matched to this picture.
        ViewCompat.setTransitionName(picture, TRANSITION_AVATAR);
        // The picture is requested at the display's width in pixels, for example 1080 on a
        // 1080-pixel-wide screen.
        PicassoHttps.buildAvatarRequest(API.getUserProfilePictureUrl(getIntent().getStringExtra(EXTRA_USER_ID),
                getResources().getDisplayMetrics().widthPixels), picture);
    }
}
