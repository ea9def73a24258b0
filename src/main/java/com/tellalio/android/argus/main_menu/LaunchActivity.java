/*
 * Entry screen that starts a Branch session each time it becomes visible and then sends the user
 * on. The session result goes to OnBranchInitializedHandler, which acts only while the activity is
 * still alive. It opens the referral onboarding when the session succeeded and a referral screen
 * is due, and otherwise opens MainActivity with this activity's extras. Both paths finish this
 * activity.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.referrals.ReferralsManager;
import com.tellalio.android.argus.referrals.UserInvitedActivity;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.instantheartrate.InstantHeartRateParameters;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LaunchActivity extends BaseCommonActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setContentView(R.layout.activity_launch);
        Context context = ApplicationContextProvider.getApplicationContext();
        // The launch intent's data URI is handed to Branch so that a link which opened the app is
        // part of the session. The result arrives asynchronously in the handler.
        Branch.getInstance(context).initSession(new OnBranchInitializedHandler(this), true, getIntent().getData());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps the newest intent, so the next onStart passes its data to Branch and
        // showMainScreen forwards its extras.
        this.setIntent(intent);
    }

    private static class OnBranchInitializedHandler implements Branch.BranchReferralInitListener {

        /**
         * Held weakly so that a slow Branch callback does not keep a closed activity in memory.
         */
        private final WeakReference<Activity> ref;

        public OnBranchInitializedHandler(Activity activity) {
            ref = new WeakReference<Activity>(activity);
        }

        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            Activity activity = ref.get();
            // A callback that arrives after the activity is gone or finishing is dropped, so
            // nothing is started from a dead screen.
            if (activity != null && !ContextUtils.isGoneOrFinishing(activity)) {
                onBranchSessionInitialized(activity, error);
            }
        }

        private void onBranchSessionInitialized(Context context, BranchError error) {
            // Any Branch error falls back to the main screen, even when a referral screen would be
            // due.
            if (error == null && ReferralsManager.shouldShowReferralScreen()) {
                showReferralOnboarding(context);
            } else {
                showMainScreen();
                finishActivity();
            }
        }

        private void finishActivity() {
            if (ref.get() != null) {
                ref.get().finish();
            }
        }

        private void showReferralOnboarding(Context context) {
            Activity activity = ref.get();
            if (activity != null) {
                UserInvitedActivity.start(activity);
                InstantHeartRateParameters parameters = new InstantHeartRateParameters(context);
                // The first-launch flag is cleared only on this path; the main-screen path leaves
                // it as it is.
                parameters.setIsFirstLaunch(false);
                activity.finish();
            }
        }

        private void showMainScreen() {
            Activity activity = ref.get();
            if (activity != null) {
                // The launcher's extras (a sign-in's "ShowOverlay" and "AccountCreationMethod") go on to the main screen.
                activity.startActivity(new Intent(activity, MainActivity.class).putExtras(activity.getIntent()));
            }
        }
    }
}
