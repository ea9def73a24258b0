/*
 * Shows the heart-rate and general settings in two option fragments and edits the user profile
 * behind them. On create it asks UserProfileRetriever for the profile from the logged and
 * not-logged sources and keeps a blocking loading dialog up until onRetrieved fills both fragments
 * through InstantHeartRateSettingsHelper. Each option change goes through the helper first, and
 * then the rows that depend on it are rebuilt. The listener is attached to the fragments in
 * onResume and detached in onDestroy before the helper is released. Going back returns the profile
 * as the result and tries to save it.
 */
package com.tellalio.android.argus.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.secret_settings.SecretSettingsActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;

public class InstantHeartRateSettingsActivity
        extends AppCompatActivity
        implements OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG
            = InstantHeartRateSettingsActivity.class
            .getSimpleName();

    private static final String
            SAVED_INSTANCE_USES_DEFAULT_PROFILE
            = "DefaultUserProfileUsed";

    private ProgressDialog mProgressDialog;
    private UserProfileRetriever mUserProfileRetriever;
    protected InstantHeartRateSettingsHelper mSettingsHelper;

    /**
     * Bound to the main looper, so the reset runnable runs on the same thread as the click
     * listener and the counter needs no locking.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mUsesDefaultProfile;
    /**
     * Counts logo taps that came less than 500 ms apart; the reset runnable sets it back to 0.
     */
    private int mHiddenSettingsClickCounter = 0;

    private Runnable mHiddenSettingsResetClickCounterRunnable =
            () -> mHiddenSettingsClickCounter = 0;

    // seven quick taps on the logo open the secret settings
    private View.OnClickListener mHiddenSettingsClickListener =
            view -> {
                ++mHiddenSettingsClickCounter;
                // Drops the pending reset from the previous tap, so each tap restarts the 500 ms
                // window. For example, taps at 0, 300 and 600 ms reach 3, but a pause of 600 ms
                // lets the reset run and the next tap counts as 1.
                mHandler.removeCallbacksAndMessages(null);
                if (mHiddenSettingsClickCounter < 7) {
                    mHandler.postDelayed(
                            mHiddenSettingsResetClickCounterRunnable,
                            500
                    );
                } else {
                    // The seventh tap resets the count too, so an eighth tap starts a new sequence
                    // instead of opening the secret settings again.
                    mHandler.post(
                            mHiddenSettingsResetClickCounterRunnable
                    );
                    SecretSettingsActivity.start();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the inflated layout and the later toolbar drawable lookup
        // can use vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_heartrate_settings);

        VersionPresenter.setVersion(
                findViewById(
                        R.id.text_view_version
                )
        );

        ImageView imageView
                = findViewById(R.id.image_view_tellalio_logo);
        // Without this view the hidden entry simply cannot be reached.
        if (imageView != null){
            imageView.setOnClickListener(mHiddenSettingsClickListener);
            imageView.setEnabled(true);
            imageView.setClickable(true);
        }

        mSettingsHelper = new InstantHeartRateSettingsHelper(this);

        // A fresh start gives false; after recreation the flag written by onSaveInstanceState is
        // carried over.
        mUsesDefaultProfile = savedInstanceState
                != null
                && savedInstanceState.getBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, false);

        // The retriever works with the settings helper, whose getUserProfile is what every other
        // method here reads.
        mUserProfileRetriever = new UserProfileRetriever(
                mSettingsHelper
        );
        mUserProfileRetriever.setRetrieveListener(this);
        // The answer arrives in onRetrieved, which is the only place that fills the settings
        // lists.
        mUserProfileRetriever.retrieve(
                UserProfileSources.LOGGED,
                UserProfileSources.NOT_LOGGED
        );
        // The dialog is indeterminate and not cancelable, so the user cannot close it. Only
        // onRetrieved and onDestroy dismiss it.
        mProgressDialog = ProgressDialog.show(
                this, null, getString(R.string.loading), true, false);
        mProgressDialog.show();

        TintDrawableHelper tintDrawableHelper
                = new TintDrawableHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // The title is drawn by the layout's own TextView, so the action bar's built-in title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tintDrawableHelper.setupToolbarBackgroundFromTheme(
                toolbar
        );
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);

        TextView titleTextView
                = findViewById(R.id.toolbar_text_view_title);
        titleTextView.setTextColor(
                tintDrawableHelper.getToolbarColorStateList()
        );

        Drawable backDrawable
                = tintDrawableHelper.getToolbarDrawable(
                R.drawable.abc_ic_ab_back_material
        );

        toolbar.setNavigationIcon(backDrawable);
        toolbar.setNavigationOnClickListener(
                view -> onBackPressed()
        );
    }

    @Override
    public void onBackPressed() {
        // Uses the same extra key as onSaveInstanceState.
        Intent data = new Intent()
                .putExtra(
                        "SubSettingsActivity:UserProfile",
                        mSettingsHelper.getUserProfile()
                );

        // With no profile loaded, no result is set, so the caller gets the activity's default
        // result and nothing is saved.
        if (mUserProfileRetriever.hasUserProfile()) {
            setResult(RESULT_OK, data);
            mUserProfileRetriever.trySaveProfile(this);
        }

        // Runs after the result is set, because finishing the activity delivers that result.
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        UserProfile userProfile = mSettingsHelper.getUserProfile();

        // The profile is absent until retrieval has finished, so it is only stored when present.
        if (userProfile != null) {
            outState.putParcelable(
                    "SubSettingsActivity:UserProfile",
                    userProfile
            );
        }

        outState.putBoolean(
                SAVED_INSTANCE_USES_DEFAULT_PROFILE,
                mUsesDefaultProfile
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the listeners first means no fragment can call onOptionValueChanged after the
        // helper is set to null below.
        setOnOptionValueChangeListenerToFragments(null);
        // onRetrieved leaves the loading dialog up once the activity is finishing.
        mProgressDialog.dismiss();

        mSettingsHelper = null;
        mUserProfileRetriever = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached again on every resume, so fragments recreated by the fragment manager also
        // report to this activity.
        setOnOptionValueChangeListenerToFragments(this);
    }

    /**
     * Called only from onRetrieved. The general fragment gets the auto-stop and beep rows, and the
     * heart-rate fragment gets the resting, maximum and age rows. A fragment missing from the
     * layout is skipped.
     */
    protected void populateSettingsList() {

        SettingsFragment fragment
                = findFragmentById(
                R.id.fragment_settings_general
        );

        if (fragment != null) {
            mSettingsHelper.addAutoStopValue(fragment);
            mSettingsHelper.addBeepWithPulse(fragment);
        }

        fragment = findFragmentById(
                R.id.fragment_settings_heartrate
        );

        if (fragment != null) {
            mSettingsHelper.addRestingHeartRate(fragment);
            mSettingsHelper.addMaximumHeartRate(fragment);
            mSettingsHelper.addAgeValue(fragment);
        }
    }

    private void setOnOptionValueChangeListenerToFragmentWithId(
            int optionFragmentId,
            OptionsFragment.OnOptionValueChangeListener listener
    ) {
        OptionsFragment fragment
                = findFragmentById(optionFragmentId);

        if (fragment != null) {
            fragment.setOnOptionValueChangeListener(listener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(
            OptionsFragment.OnOptionValueChangeListener listener
    ) {
        setOnOptionValueChangeListenerToFragmentWithId(
                R.id.fragment_settings_heartrate,
                listener
        );
        setOnOptionValueChangeListenerToFragmentWithId(
                R.id.fragment_settings_general,
                listener
        );
    }

    @Override
    public void onOptionValueChanged(
            OptionsFragment fragment,
            int optionId,
            Object from,
            Object to
    ) {
        // The helper applies the change to the profile before the dependent rows below are rebuilt
        // from it.
        mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);

        // check result of our changes
        switch (optionId) {
            // Setting a resting or maximum rate by hand turns off the age-based mode, so the age
            // row is rebuilt to match.
            case InstantHeartRateSettingsHelper.OPTION_RESTING_HEART_RATE:
            case InstantHeartRateSettingsHelper.OPTION_MAXIMUM_HEART_RATE:
                updateAgeSwitcher();
                break;
            case InstantHeartRateSettingsHelper.OPTION_AGE:
                updateHeartRateZone();
                break;
        }
    }

    @Override
    public boolean onOptionValueLaunchUri(
            OptionsFragment fragment,
            int optionId,
            Uri launchUri
    ) {
        // Reports false for every URI launch request; no option URI is handled here.
        return false;
    }

    /**
     * Rebuilds the resting and maximum rows from the profile the helper has just updated for the
     * new age.
     */
    private void updateHeartRateZone() {

        SettingsFragment fragment
                = findFragmentById(
                R.id.fragment_settings_heartrate
        );

        if (fragment != null) {
            mSettingsHelper.addRestingHeartRate(
                    fragment
            );
            mSettingsHelper.addMaximumHeartRate(
                    fragment);
        }
    }

    private void updateAgeSwitcher() {

        SettingsFragment fragment
                = findFragmentById(
                R.id.fragment_settings_heartrate
        );

        if (fragment != null) {
            // Assumes the helper holds a profile; option rows exist only after onRetrieved has
            // populated the lists.
            mSettingsHelper.getUserProfile()
                    .setBasedOnAgeEnabled(false);

            mSettingsHelper.addAgeValue(fragment, mSettingsHelper.getUserProfile().isBasedOnAgeEnabled());
        }
    }

    private <T extends Fragment> T findFragmentById(int fragmentId) {
        // The cast is unchecked, so a fragment of another type at this id fails only where the
        // caller assigns it. A missing id gives null, which each caller checks.
        return (T) getSupportFragmentManager().findFragmentById(fragmentId);
    }

    @Override
    public void onRetrieved(@NonNull UserProfile profile) {

        // When the activity is already gone or finishing, nothing is populated and the dialog
        // stays up for onDestroy to dismiss.
        if (!ContextUtils.isGoneOrFinishing(this)) {

            populateSettingsList();

            mProgressDialog.dismiss();
        }
    }
}
