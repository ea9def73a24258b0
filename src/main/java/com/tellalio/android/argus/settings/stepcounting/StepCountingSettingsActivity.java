/*
 * Shows and edits the step-counting settings: the on/off switch, stride lengths, the step counter
 * client choice and the notification toggle, each held in its own SettingsFragment and filled by
 * SettingsHelper. onCreate starts the user profile retrieval and binds CheckInsSyncService, and
 * the options are built only once SettingsHelper holds a profile, either from onRetrieved or from
 * onServiceConnected when the profile is already there; the switcher then moves from the progress
 * view to the settings view. Option changes come back through onOptionValueChanged, which writes
 * shared preferences and sends broadcasts for the step counting service. On back the profile is
 * returned as the result and, if a stride option changed, stored as the logged profile and sent
 * through UserProfileSyncService.
 */
package com.tellalio.android.argus.settings.stepcounting;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.settings.UserProfileSyncService;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterGoogleFit;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;

public class StepCountingSettingsActivity extends AppCompatActivity implements OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {
    public static final String LOG_TAG = "StepCountingSettings";

    /**
     * Key for mUsesDefaultProfile in the saved state bundle; the flag is only read in onCreate and
     * written back in onSaveInstanceState.
     */
    private static final String SAVED_INSTANCE_USES_DEFAULT_PROFILE = "usesDefaultProfile";
    private ViewSwitcher progressSettingsSwitcher;
    private TextView toolbarTitleView;
    private Toolbar toolbar;
    private SettingsHelper mSettingsHelper;
    private UserProfileRetriever mUserProfileRetriever;
    /**
     * Stays null until onServiceConnected runs, so onRetrieved checks it before reading the weight
     * from the service.
     */
    private CheckInsSyncServiceBinder mCheckInsSyncServiceBinder;
    private boolean mUsesDefaultProfile;
    /**
     * Set only by the stride options; onBackPressed saves and syncs the profile only when it is
     * true.
     */
    private boolean hasProfileChanges = false;
    /**
     * Overlay over the client option, shown while step counting is off so that taps reach it
     * instead of the option fragment.
     */
    private View pedometerClientContainer;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Kept so that onRetrieved can read the weight if the profile arrives after the
            // connection.
            mCheckInsSyncServiceBinder = (CheckInsSyncServiceBinder) service;
            // Without a profile nothing is built here; onRetrieved does the building later,
            // reading the weight from the binder kept above.
            if (mSettingsHelper.getUserProfile() != null) {
                mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
                onUserLoadingFinished();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Fills all four option fragments, refreshes stride lengths from the profile, reveals child 1
     * (the settings) of the switcher and only then attaches this activity as the change listener
     * of the fragments.
     */
    private void onUserLoadingFinished() {
        addStepCountingOption();
        addStrideOptions();
        addStepCounterClientOption();
        addStepCountingNotificationOption();
        updateStrideLengths();
        progressSettingsSwitcher.setDisplayedChild(1);
        setOnOptionValueChangeListenerToFragments(this);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, StepCountingSettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_counting_settings);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        hasProfileChanges = false;

        mSettingsHelper = new SettingsHelper(this);

        // A fresh start has no bundle, so the flag is false; only a restored state can make it
        // true.
        mUsesDefaultProfile = savedInstanceState != null && savedInstanceState.getBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, false);

        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);
        // Four sources are given: the profile saved by onSaveInstanceState, the one passed in the
        // starting intent under the same key, then the logged and not logged profiles. The result
        // arrives in onRetrieved.
        mUserProfileRetriever.retrieve(UserProfileSources.from(savedInstanceState, "SubSettingsActivity:UserProfile"),
                UserProfileSources.from(getIntent(), "SubSettingsActivity:UserProfile"),
                UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);

        initializeUi();

        setupUi();

        // onServiceConnected can call onUserLoadingFinished, which needs the views found in
        // initializeUi and the switcher set up in setupUi.
        bindService();
    }

    private void authorizeGoogleFitClient() {
        // On success shows a toast, broadcasts the method change with googleFit true and stores
        // the preference; on failure the client selector is reset.
        StepCounterGoogleFit.authorize(this, () -> {
                    Toast.makeText(this, "Google Fit connected!", Toast.LENGTH_LONG).show();
                    sendEnableGoogleFitBroadcast();
                    SharedPreferencesHelper.setUseGoogleFit(true);
                },
                () -> onGoogleFitAuthorizationFailed());
    }

    private void onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.settings_step_counting_google_fit_error, Toast.LENGTH_LONG).show();
        // Puts the client option back to 0 so the selector does not stay on Google Fit after a
        // failed connection.
        selectDefaultOption(getFragmentById(R.id.fragment_settings_pedometer_option));
    }

    private void selectDefaultOption(SettingsFragment pedometerOptionsFragment) {
        // Value 0 is the non Google Fit client; onOptionValueChanged reads 1 as Google Fit.
        pedometerOptionsFragment.setOptionValue(SettingsHelper.OPTION_STEP_COUNTER_CLIENT, 0);
    }

    private void sendEnableGoogleFitBroadcast() {
        // The switch back in handleStepCounterChange sends the same action without this extra.
        Intent intent = new Intent("com.tellalio.android.argus.service_step_counting_method_changed");
        intent.putExtra("googleFit", true);
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the Google Fit authorization
        if (requestCode == 1) {
            // Same effect as the success callback in authorizeGoogleFitClient, minus the toast.
            if (resultCode == RESULT_OK) {
                sendEnableGoogleFitBroadcast();
                SharedPreferencesHelper.setUseGoogleFit(true);
            } else {
                onGoogleFitAuthorizationFailed();
            }
        }
    }

    /**
     * Below Android M, GET_ACCOUNTS is requested first and onSuccess runs only if it is granted,
     * otherwise it counts as a failed authorization; from M on onSuccess runs at once.
     */
    private void checkPermissions(Runnable onSuccess) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PermissionsHandler.withContextOf(this)
                    .tryToObtain(Permission.GET_ACCOUNTS,
                            () -> onSuccess.run(),
                            () -> onGoogleFitAuthorizationFailed());
        } else {
            onSuccess.run();
        }

    }

    private void addStrideOptions() {
        SettingsFragment strideLength = getFragmentById(R.id.fragment_settings_stride_length);
        if (strideLength != null) {
            mSettingsHelper.addStrideLengths(strideLength);
        }
    }

    private void addStepCounterClientOption() {
        SettingsFragment stepClient = getFragmentById(R.id.fragment_settings_pedometer_option);
        if (stepClient != null) {
            mSettingsHelper.addStepCounterOption(stepClient, SharedPreferencesHelper.getUseGoogleFit());
        }
        // Runs even when the fragment is missing; toggleSelectClientOptionEnabled checks for the
        // fragment itself.
        toggleSelectClientOptionEnabled(SharedPreferencesHelper.isStepCountingEnabled());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate passes to the retriever, so a recreated activity
        // gets this profile back.
        UserProfile userProfile = mSettingsHelper.getUserProfile();

        if (userProfile != null) {
            outState.putParcelable("SubSettingsActivity:UserProfile", userProfile);
        }

        outState.putBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, mUsesDefaultProfile);

    }

    private void addStepCountingOption() {

        // Runs before the switch changes instead of toggling it directly. With the prompt enabled,
        // turning the switch off asks for confirmation and turning it on toggles at once; the
        // preference is read again on each tap, so after "don't show" it just toggles.
        BeforeOptionCheckedListener listener = (stepCountingOption) -> {
            if (SharedPreferencesHelper.isShowStepCountingPromptEnabled()) {
                if (stepCountingOption.isChecked()) {
                    showConfirmTurnOffStepsDialog(stepCountingOption);
                } else {
                    stepCountingOption.toggle();
                }
            } else {
                stepCountingOption.toggle();
            }
        };

        boolean showStepCountingConfirmPrompt = SharedPreferencesHelper.isShowStepCountingPromptEnabled();

        SettingsFragment fragment = getFragmentById(R.id.fragment_settings_step_counting);
        if (fragment != null) {
            // With the prompt already off, null is passed and no pre-check listener is installed.
            mSettingsHelper.addStepCounting(fragment, showStepCountingConfirmPrompt ? listener : null);
        }
    }

    private void addStepCountingNotificationOption() {

        // Same flow as the step counting switch: confirm only when turning off and only while the
        // notification prompt is enabled.
        BeforeOptionCheckedListener listener = (notificationOption) -> {

            if (SharedPreferencesHelper.isShowNotificationPromptEnabled()) {
                if (notificationOption.isChecked()) {
                    showConfirmTurnOffNotificationDialog(notificationOption);
                } else {
                    notificationOption.toggle();
                }
            } else {
                notificationOption.toggle();
            }

        };

        SettingsFragment showNotificationFragment = getFragmentById(R.id.fragment_settings_notification_option);

        boolean showNotificationConfirmPrompt = SharedPreferencesHelper.isShowNotificationPromptEnabled();

        if (showNotificationFragment != null) {
            mSettingsHelper.addShowStepCountingNotification(showNotificationFragment, showNotificationConfirmPrompt ? listener : null);
        }
    }

    private void showConfirmTurnOffNotificationDialog(SwitchCompat notificationOption) {

        // Skips the dialog when the activity is gone or finishing.
        if (!ContextUtils.isGoneOrFinishing(this)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.settings_step_notification_confirm_title))
                    .setCancelable(false)
                    .setView(R.layout.dialog_confirm_step_notification_body)
                    .setPositiveButton(R.string.action_confirm, (dialog, which) -> {
                        // The checkbox lives in the custom body; when checked, the prompt is
                        // disabled for good and the switch's touch listener is removed so later
                        // taps toggle directly.
                        AppCompatCheckBox check = ((Dialog) dialog).findViewById(R.id.settings_dont_show_message);
                        if (check != null && check.isChecked()) {
                            SharedPreferencesHelper.setShowNotificationPromptEnabled(false);
                            clearOnTouchListener(notificationOption);
                        }
                        // The switch toggles only on confirm; cancel dismisses and leaves it as it
                        // was.
                        notificationOption.toggle();
                    })
                    .setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss())
                    .create();
            // show comes first because the dialog's custom view is inflated only when it is shown;
            // before that setupTextOnClickAction would find no views.
            alertDialog.show();
            setupTextOnClickAction(alertDialog);
        }
    }

    private void showConfirmTurnOffStepsDialog(SwitchCompat stepCountingOption) {
        if (!ContextUtils.isGoneOrFinishing(this)) {

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.settings_step_counting_confirm_title))
                    .setCancelable(false)
                    .setView(R.layout.dialog_confirm_step_counting_body)
                    .setPositiveButton(R.string.action_confirm, (dialog, which) -> {
                        AppCompatCheckBox check = ((Dialog) dialog).findViewById(R.id.settings_dont_show_message);
                        if (check != null && check.isChecked()) {
                            // Step counting uses its own prompt preference, separate from the
                            // notification one.
                            turnOffStepCounterPrompt();
                            clearOnTouchListener(stepCountingOption);
                        }
                        stepCountingOption.toggle();
                    })
                    .setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss())
                    .create();
            alertDialog.show();
            setupTextOnClickAction(alertDialog);
        }
    }

    private void setupTextOnClickAction(AlertDialog alertDialog) {
        AppCompatCheckBox check = alertDialog.findViewById(R.id.settings_dont_show_message);
        View textMessage = alertDialog.findViewById(R.id.settings_dont_show_message_text);
        // Lets a tap on the label text toggle the checkbox next to it.
        textMessage.setOnClickListener((v) -> {
            check.toggle();
        });
    }

    /**
     * Used for both the notification and the step counting switch.
     */
    private void clearOnTouchListener(SwitchCompat notificationOption) {
        notificationOption.setOnTouchListener(null);
    }

    private void turnOffStepCounterPrompt() {
        SharedPreferencesHelper.setShowStepCountingPromptEnabled(false);
    }

    private void initializeUi() {
        toolbarTitleView = findViewById(R.id.toolbar_text_view_title);
        toolbar = findViewById(R.id.toolbar_main);
        progressSettingsSwitcher = findViewById(R.id.view_switcher_progress_settings);
        pedometerClientContainer = findViewById(R.id.settings_pedometer_option_container);
        // Elevation 10 keeps the overlay above the option fragment so it catches taps while
        // visible.
        ViewCompat.setElevation(pedometerClientContainer,10f);
    }

    private void setupUi() {

        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);

        setSupportActionBar(toolbar);
        // The title is shown in toolbarTitleView instead of the action bar's own title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar);
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);
        toolbarTitleView.setTextColor(tintDrawableHelper.getToolbarColorStateList());

        Drawable drawable = tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationIcon(drawable);
        // The toolbar arrow saves the profile through the retriever before normal back handling;
        // the system back button goes to onBackPressed without this save.
        toolbar.setNavigationOnClickListener(v -> {
            synchronizeProfile();
            onBackPressed();
        });

        // Child 0 is the progress view, kept until onUserLoadingFinished shows child 1.
        progressSettingsSwitcher.setDisplayedChild(0);

        // A 300 ms fade-in and fade-out cross-fade between progress and settings.
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
        AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
        inAnimation.setDuration(300L);
        outAnimation.setDuration(300L);
        progressSettingsSwitcher.setInAnimation(inAnimation);
        progressSettingsSwitcher.setOutAnimation(outAnimation);


        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
    }

    private void synchronizeProfile() {
        // Saving is attempted only when the retriever holds a profile.
        if (mUserProfileRetriever.hasUserProfile()) {
            mUserProfileRetriever.trySaveProfile(this);
        }
    }

    private void bindService() {
        Intent intent = new Intent(this, CheckInsSyncService.class);
        // BIND_AUTO_CREATE starts the service if needed; BIND_IMPORTANT and BIND_ABOVE_CLIENT
        // raise its priority relative to this activity.
        bindService(intent, mServiceConnection, Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
    }

    private SettingsFragment getFragmentById(@IdRes int fragmentId) {
        // Returns null when no fragment has that id; the callers that build options check for it.
        return (SettingsFragment) getSupportFragmentManager().findFragmentById(fragmentId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are detached and the helpers cleared; onBackPressed and onRetrieved check
        // mSettingsHelper for null, so they do nothing after this.
        setOnOptionValueChangeListenerToFragments(null);
        unbindService(mServiceConnection);
        mUserProfileRetriever = null;
        mSettingsHelper = null;

    }

    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_stride_length, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_step_counting, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_pedometer_option, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_notification_option, listener);
    }

    private void setOnOptionValueChangeListenerToFragmentWithId(int optionFragmentId, OptionsFragment.OnOptionValueChangeListener listener) {
        OptionsFragment optionsFragment = (OptionsFragment) getSupportFragmentManager().findFragmentById(optionFragmentId);
        if (optionsFragment != null) {
            optionsFragment.setOnOptionValueChangeListener(listener);
        }
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();

        // mSettingsHelper is null once onDestroy has run.
        UserProfile userProfile = mSettingsHelper != null ? mSettingsHelper.getUserProfile() : null;

        if (userProfile != null) {
            intent.putExtra("SubSettingsActivity:UserProfile", userProfile);
            // With no profile no result is set, so the caller gets the default RESULT_CANCELED.
            setResult(RESULT_OK, intent);
            // The sync service is started only when a stride option changed during this visit.
            if (hasProfileChanges) {
                UserProfileManager.setLoggedUserProfile(userProfile);
                Intent updateUserProfileIntent = new Intent(this, UserProfileSyncService.class);
                updateUserProfileIntent.putExtra(UserProfileSyncService.EXTRA_ACTION, UserProfileSyncService.ACTION_UPDATE);
                startService(updateUserProfileIntent);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        // SettingsHelper handles every change first; the switch below only adds preferences,
        // broadcasts and UI side effects.
        mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);
        switch (optionId) {
            // step counting on/off
            case SettingsHelper.OPTION_STEP_COUNTING:
                boolean option = (Boolean) to;
                Log.d(LOG_TAG, "StepCounting enabled : " + option);
                // The preference is stored before the broadcast, which carries no extra.
                SharedPreferencesHelper.setStepCountingEnabled(option);
                sendBroadcast(new Intent("com.tellalio.android.argus.service_step_counting_toggled"));
                // Off shows the overlay on the client option, on hides it.
                toggleSelectClientOptionEnabled(option);
                break;

            case SettingsHelper.OPTION_STRIDE_FROM_HEIGHT:
                // Stride from height changes the derived lengths, so the shown values are
                // recomputed.
                updateStrideLengths();
                hasProfileChanges = true;
                break;

            case SettingsHelper.OPTION_WALKING_STRIDE:
            case SettingsHelper.OPTION_RUNNING_STRIDE:
                hasProfileChanges = true;
                break;
            // step counting notification visibility
            case SettingsHelper.OPTION_STEP_NOTIFICATION:
                Log.d(LOG_TAG, "notification option changed, from:" + from + " to: " + to);
                boolean showNotification = (boolean) to;
                handleShowNotificationChange(showNotification);
                break;
            // step counter client, value 1 selects Google Fit
            case SettingsHelper.OPTION_STEP_COUNTER_CLIENT:
                // Acts only when the value changes; for example from 0 to 1 gives useGoogleFit
                // true and starts the permission and authorization path.
                if (from != to) {
                    boolean useGoogleFit = (int) to == 1;
                    Log.d(LOG_TAG, "option changed, from:" + from + " to: " + to);
                    handleStepCounterChange(useGoogleFit);
                }
                break;
        }
    }

    private void toggleSelectClientOptionEnabled(boolean enabled) {
        SettingsFragment stepClient = getFragmentById(R.id.fragment_settings_pedometer_option);
        if (stepClient != null) {
            // Enabled: overlay gone, not clickable, no listener. Disabled: overlay visible and
            // clickable, and a tap shows the step-counting-off warning. For example, step counting
            // off gives enabled false, so the overlay shows and blocks the client selector.
            pedometerClientContainer.setOnClickListener(enabled ? null : (v)-> showWarningMessageStepCountingIsOff());
            pedometerClientContainer.setClickable(!enabled);
            pedometerClientContainer.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    private void showWarningMessageStepCountingIsOff() {
        if (!ContextUtils.isGoneOrFinishing(this)) {
            new AlertDialog.Builder(this).setTitle(R.string.activity_settings_step_client_disabled_title)
                    .setMessage(R.string.activity_settings_step_client_message)
                    .setPositiveButton(R.string.action_ok, (dialog, which) -> dialog.dismiss())
                    .create().show();
        }
    }

    private void handleShowNotificationChange(boolean showNotification) {
        // The preference is written first, then the broadcast carries the new value as
        // notificationVisible.
        SharedPreferencesHelper.setStepCountingNotificationEnabled(showNotification);
        Intent intent = new Intent("com.tellalio.android.argus.service_step_notification_visibility_changed");
        intent.putExtra("notificationVisible", showNotification);
        sendBroadcast(intent);
    }

    private void handleStepCounterChange(boolean useGoogleFit) {
        if (useGoogleFit) {
            // The Google Fit preference is set only after permission and authorization succeed, in
            // the callback or in onActivityResult; choosing the other client clears it at once.
            checkPermissions(() -> authorizeGoogleFitClient());
        } else {
            sendBroadcast(new Intent("com.tellalio.android.argus.service_step_counting_method_changed"));
            SharedPreferencesHelper.setUseGoogleFit(useGoogleFit);
        }
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri) {
        return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri);
    }

    private void updateStrideLengths() {
        SettingsFragment strideLength = getFragmentById(R.id.fragment_settings_stride_length);
        if (strideLength != null) {
            mSettingsHelper.updateStridesLength(strideLength);
        }
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Ignored once the activity is destroyed or finishing.
        if (mSettingsHelper != null && !ContextUtils.isGoneOrFinishing(this)) {
            mSettingsHelper.setUserProfile(userProfile);
            Intent intent = new Intent(this, CheckInsSyncService.class);
            // A second bind request. A connection that is bound already is not told again, so
            // the weight of a service that connected before the profile came is taken here.
            bindService(intent, mServiceConnection, Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
            // Null when the service has not connected yet; onServiceConnected then does the weight
            // update itself.
            if (mCheckInsSyncServiceBinder != null) {
                mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
            }
            // The stride lengths are refreshed here and again inside onUserLoadingFinished.
            updateStrideLengths();
            onUserLoadingFinished();
        }
    }
}
