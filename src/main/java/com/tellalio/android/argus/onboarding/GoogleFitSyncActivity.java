/*
 * Onboarding screen that offers to connect Google Fit for step counting or to skip it. Tapping
 * sync passes through checkPermissions to StepCounterGoogleFit.authorize. Success reaches
 * onGoogleFitAuthorized either from the authorize callback or from onActivityResult with
 * RESULT_OK; it broadcasts the step-counting change, stores the preference and opens the next
 * screen. Skip opens the next screen without touching the preference. Each exit chooses
 * SignMeUpActivity or CompletionSetup with the same literal comparison and then finishes this
 * activity.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterGoogleFit;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;

public class GoogleFitSyncActivity extends BaseCommonActivity {

    @BindView(R.id.syncGoogleFit)
    protected TextView syncGoogleFit;
    @BindView(R.id.skip)
    protected TextView skip;

    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The comparison of the literals "ihr" and "CM" is false, so fullscreen is set up here,
        // and wherever this check repeats the else branch is the one taken.
        if (!"ihr".equalsIgnoreCase("CM")) {
            setupFullscreen();
        }
        setContentView(R.layout.activity_googlefit_sync);
        // Binding must follow setContentView so the @BindView fields are filled before
        // initBackArrow and the listeners below use them.
        ButterKnife.bind(this);
        initBackArrow();
        // Both click listeners capture this one logger, so the view event and the later synch
        // events go through the same instance.
        AppEventsLogger mEventsLogger = AppEventsLogger.newLogger(this);
        mEventsLogger.logEvent("AA_onboarding_gfit");
        if ("ihr".equalsIgnoreCase("CM")) {
            Globals.changeDrawableBackground(bottomlayout,GoogleFitSyncActivity.this, R.color.calories_color);
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_color), ContextCompat.getColor(this, R.color.calories_color));
        } else {
            Globals.changeDrawableBackground(bottomlayout,GoogleFitSyncActivity.this, R.color.white);
        }
        // The event with synch set to 1 is logged right after authorization starts, not after it
        // succeeds.
        syncGoogleFit.setOnClickListener(view -> {
            handleStepCounterChange(true);
            Bundle parameters = new Bundle();
            parameters.putInt("synch", 1);
            mEventsLogger.logEvent("AA_onboarding_gfit_connected", parameters);
        });
        // Skipping logs synch 0 and leaves the stored Google Fit preference as it was.
        skip.setOnClickListener(view -> {
            Bundle parameters = new Bundle();
            parameters.putInt("synch", 0);
            mEventsLogger.logEvent("AA_onboarding_gfit_connected", parameters);
            if ("ihr".equalsIgnoreCase("CM")) {
                Intent intent = new Intent(GoogleFitSyncActivity.this, CompletionSetup.class);
                startActivity(intent);
            }
            else {
                SignMeUpActivity.start(GoogleFitSyncActivity.this);
            }
            // Finishing removes this screen from the back stack, so back on the next screen does
            // not return here.
            finish();
        });
    }

    /**
     * With true, the step-counting broadcast and preference write are left to
     * onGoogleFitAuthorized. With false, they happen here at once: the broadcast carries no
     * googleFit extra and false is stored.
     */
    private void handleStepCounterChange(boolean useGoogleFit) {
        if (useGoogleFit)
            checkPermissions(this::authorizeGoogleFitClient);
        else {
            sendBroadcast(new Intent("com.tellalio.android.argus.service_step_counting_method_changed"));
            SharedPreferencesHelper.setUseGoogleFit(useGoogleFit);
            if ("ihr".equalsIgnoreCase("CM")) {
                Intent intent = new Intent(GoogleFitSyncActivity.this, CompletionSetup.class);
                startActivity(intent);
            }
            else {
                SignMeUpActivity.start(GoogleFitSyncActivity.this);
            }
            finish();
        }
    }

    private void checkPermissions(Runnable onSuccess) {
        // From Marshmallow up the callback runs at once; below it, GET_ACCOUNTS is requested
        // first, and a denial ends in the same error toast as a failed authorization.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            onSuccess.run();
        else
            PermissionsHandler.withContextOf(this)
                    .tryToObtain(Permission.GET_ACCOUNTS,
                            () -> onSuccess.run(),
                            () -> onGoogleFitAuthorizationFailed());
    }

    private void onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.settings_step_counting_google_fit_error, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any request that returns RESULT_OK here counts as a
        // completed Google Fit authorization.
        if (resultCode == RESULT_OK) {
            onGoogleFitAuthorized();
        } else onGoogleFitAuthorizationFailed();
    }

    private void onGoogleFitAuthorized() {
        // The broadcast is sent with the googleFit extra set to true, so receivers of this action
        // can tell an enable apart from the plain broadcast sent for a switch away.
        sendEnableGoogleFitBroadcast();
        SharedPreferencesHelper.setUseGoogleFit(true);
        if ("ihr".equalsIgnoreCase("CM")) {
            Intent intent = new Intent(GoogleFitSyncActivity.this, CompletionSetup.class);
            startActivity(intent);
        }
        else {
            SignMeUpActivity.start(GoogleFitSyncActivity.this);
        }
        finish();
    }


    private void authorizeGoogleFitClient() {
        // On success this stores the choice and, like onActivityResult, goes on to the next screen.
        StepCounterGoogleFit.authorize(this, () -> {
            // The toast is shown before onGoogleFitAuthorized finishes the activity.
            Toast.makeText(this, "Google Fit connected!", Toast.LENGTH_LONG).show();
            onGoogleFitAuthorized();
        }, this::onGoogleFitAuthorizationFailed);
    }

    private void sendEnableGoogleFitBroadcast() {
        Intent intent = new Intent("com.tellalio.android.argus.service_step_counting_method_changed");
        intent.putExtra("googleFit", true);
        sendBroadcast(intent);
    }


    private void initBackArrow() {
        CenteredCustomFontView backIcon = findViewById(R.id.toolbar_back_arrow);
        // The back glyph is looked up by the "arrow_left" key in MaterialDesignIconMap, and
        // tapping it only finishes this screen.
        backIcon.setText((MaterialDesignIconMap.getInstance().get("arrow_left").toString()));
        backIcon.setOnClickListener(view -> finish());
    }
}
