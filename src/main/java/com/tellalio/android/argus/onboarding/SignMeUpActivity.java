/*
 * Shows the sign-up landing screen and, when its bottom bar is tapped, hands off to authentication
 * in a new task.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.utils.Globals;

public class SignMeUpActivity extends BaseCommonActivity {

    @BindView(R.id.getstartedbtn)
    protected TextView getStarted;

    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    @BindView(R.id.image_view)
    protected ImageView imageview;

    public static void start(Context context)
    {
        Intent intent = new Intent(context, SignMeUpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_me_up);

        ButterKnife.bind(this);

        // The bottom layout gets a white background, and it, not the getStarted text, receives the
        // tap.
        Globals.changeDrawableBackground(bottomlayout, this, R.color.white);

        /*
         * bottomlayout get started btn onClick listener
         */
        bottomlayout.setOnClickListener(view -> {
            Intent intent = new Intent(SignMeUpActivity.this, AuthenticationActivity.class);
            // CLEAR_TASK with NEW_TASK empties the current task before AuthenticationActivity
            // starts, so Back from authentication cannot return to this or earlier screens;
            // NO_ANIMATION skips the transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Also finishes this activity directly once the new one has been started.
            finish();
        });
    }
}
