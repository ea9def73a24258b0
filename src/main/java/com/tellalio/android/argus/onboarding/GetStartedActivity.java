/*
 * Onboarding landing screen that endlessly cycles three images in one image view with fades and
 * sends the user either to the welcome flow or to login. The cycle is a chain: each image fades
 * in, a Handler waits DISPLAY_INTERVAL, a fade-out runs, and that fade-out's end listener fades in
 * the next image. After the third image, startHandler calls itself again, so the loop repeats for
 * as long as the callbacks keep firing. Both buttons log the same analytics event and differ only
 * in its "Selection" value.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;

public class GetStartedActivity extends BaseCommonActivity {
    /**
     * Delay in ms from one image's fade-in call to the start of its fade-out animation.
     */
    private static final int DISPLAY_INTERVAL = 3000;
    @BindView(R.id.image_view)
    protected  ImageView imageview;
    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;
    @BindView(R.id.login)
    protected TextView login;
    /**
     * Used as the fade-in duration and also as part of the fade-out start offset.
     */
    private int fadeInDuration = 2000;
    /**
     * Extra gap in ms that is added to the fade-out start offset.
     */
    private int timeBetween = 500;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getstarted);
        ButterKnife.bind(this);

        // One logger is shared by both click listeners below.
        final AppEventsLogger mEventsLogger = AppEventsLogger.newLogger(this);

        CenteredCustomFontView argusLogo = findViewById(R.id.argus_logo);
        argusLogo.setText(ArgusIconMap.getInstance().get("argus_logo"));

        Globals.changeDrawableBackground(bottomlayout,this,R.color.white);
        // Passes true so only this first image shows without the fade-in effect; later images and
        // later cycles fade in.
        startHandler(true);
        bottomlayout.setOnClickListener(view -> {
            Bundle params = new Bundle();
            params.putString("Selection", "get started");
            // The event name is the same for both buttons; the "Selection" parameter tells "get
            // started" and "log in" apart.
            mEventsLogger.logEvent("AA_onboarding_landing", params);
            WelcomeScreenActivity.start(GetStartedActivity.this);
        });
        login.setOnClickListener(view -> {
            Bundle params = new Bundle();
            params.putString("Selection", "log in");
            mEventsLogger.logEvent("AA_onboarding_landing", params);
            Intent intent = new Intent(GetStartedActivity.this, AuthenticationActivity.class);
            // Clearing the task makes authentication the only activity left, so Back cannot return
            // to this screen; the finish below also ends this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Fade in new splash img view
     *
     * @param drawable       the drawable where we set it to this object.
     * @param canAnimateView true to show the drawable without the fade-in effect
     */
    final void fadeInImageView(final int drawable, boolean canAnimateView) {
        final Animation fadein;

        // true picks the nofadein resource and false picks fade_in; either way the interpolator
        // and duration set below replace the values from the resource.
        if (canAnimateView) {
            fadein = AnimationUtils.loadAnimation(this, R.anim.nofadein);
        } else {
            fadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        }
        imageview.startAnimation(fadein);
        fadein.setInterpolator(new AccelerateInterpolator());
        fadein.setDuration(fadeInDuration);
        fadein.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation) {
                // The image is swapped when the animation starts, not before it, so the new
                // drawable appears together with its fade-in.
                imageview.setImageResource(drawable);
            }
        });
    }

    /**
     * Fade out animation
     * @return the started fade-out animation
     */
    final  Animation fadeOutImageView() {
        final Animation fadeout;
        fadeout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        imageview.startAnimation(fadeout);
        fadeout.setInterpolator(new AccelerateInterpolator());
        // With the defaults this is 2000 + 500 = 2500 ms, so the fade-out waits that long after it
        // is started.
        fadeout.setStartOffset(fadeInDuration + timeBetween);
        // The result is returned so the caller can attach its own end listener and chain the next
        // step.
        return fadeout;
    }

    /**
     * Cycles through the splash images, showing each for DISPLAY_INTERVAL ms, then starts over.
     */
    final void startHandler(final boolean firstTime) {
        // Every new cycle begins with the sign_up image.
        fadeInImageView(R.drawable.sign_up, firstTime);

        // The Handler is created on the thread that runs this method, so the delayed callbacks run
        // on that thread too.
        final Handler imageViewHandler1 = new Handler();
        // Timeline per image: 3000 ms delay, then a 2500 ms start offset, then the fade-out
        // itself, so each image stays for at least 5500 ms.
        imageViewHandler1.postDelayed(() -> {
            fadeOutImageView().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}

                public void onAnimationEnd(Animation animation) {
                    fadeInImageView(R.drawable.squatguy, false);
                    final Handler imageViewHandler2 = new Handler();
                    imageViewHandler2.postDelayed(() -> {
                        fadeOutImageView().setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {}
                            public void onAnimationRepeat(Animation animation) {}

                            public void onAnimationEnd(Animation animation) {
                                fadeInImageView(R.drawable.wake_up, false);
                                final Handler imageViewHandler3 = new Handler();
                                imageViewHandler3.postDelayed(() -> {
                                    fadeOutImageView().setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationStart(Animation animation) {}
                                        public void onAnimationRepeat(Animation animation) {}

                                        public void onAnimationEnd(Animation animation) {
                                            // Restarts the cycle with false, so every image after
                                            // the first one fades in.
                                            startHandler(false);
                                        }
                                    });
                                }, DISPLAY_INTERVAL);
                            }
                        });

                    }, DISPLAY_INTERVAL);
                }
            });

        }, DISPLAY_INTERVAL);
    }

}
