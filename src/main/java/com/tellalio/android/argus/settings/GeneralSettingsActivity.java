/*
 * Shows and edits the user's settings: name, quote, avatar and background pictures, personal, unit
 * and advanced options, links to sub-screens, sign-out and technical support. onCreate asks a
 * retriever for a profile, wires the views and binds the check-ins sync service. Once the service
 * connects, the option fragments are filled by build and the switcher moves to child 1. If the
 * helper has no profile by then, one is fetched from the API first. Sub-screens receive the
 * profile as an extra and return an edited one, which replaces the helper's copy. On back, or when
 * the activity finishes, the profile goes out as the result, as the logged profile and to a sync
 * service.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.rate.KnowledgeBaseActivity;
import com.tellalio.android.argus.rate.SuggestionActivity;
import com.tellalio.android.argus.rate.TechnicalSupportPresenter;
import com.tellalio.android.argus.secret_settings.SecretSettingsActivity;
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.tellalio.android.argus.utils.picasso.BlurTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.tellalio.android.sleeptime.settings.SleepTimeSettingsActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * Gets value changes from the three option fragments and acts as the screen and dialog-state
 * listener for the technical support presenter. The retriever reports the found profile through
 * onRetrieved.
 */
public class GeneralSettingsActivity extends AppCompatActivity
        implements OptionsFragment.OnOptionValueChangeListener, TechnicalSupportPresenter.Screen,
        TechnicalSupportPresenter.DialogStateListener,
        UserProfileRetriever.UserRetrieveListener {

    /**
     * Intent extra that onCreate reads as the second profile source, after the saved-state bundle
     * and before the logged profile.
     */
    public static final String EXTRA_USER_PROFILE_TO_EDIT = "SettingsActivity:UserProfile";
    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();
    /**
     * Shared request code for every sub-settings screen, compared after masking to 16 bits. It is
     * 0x537, so its low four bits are 7 and it never matches the photo cases 1 and 2 in
     * onActivityResult.
     */
    private static final int ACTIVITY_REQUEST_CODE_SUB_SETTINGS = 1335;
    /**
     * Preference key cleared in the "Calories_Weight" preferences when the user confirms sign-out.
     */
    private static String LAST_ACTIVITY= "lastActivity";

    /**
     * Saved-state key under which the retriever stores its default-profile flag in
     * onSaveInstanceState.
     */
    public static final String SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed";

    /**
     * One key with four uses: the profile extra sent to each sub-screen, the edited profile they
     * return, the result this screen returns, and the profile entry in the saved-state bundle.
     */
    public static final String SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT =
            "SubSettingsActivity:UserProfile";

    /**
     * Shows child 0 from onCreate until build has filled the fragments, then child 1. Each switch
     * fades over 300 ms.
     */
    private ViewSwitcher mProgressSettingsSwitcher;

    /**
     * Picasso holds targets only weakly, so these are kept in fields to live for as long as the
     * activity and still receive their bitmaps.
     */
    private Target mUserAvatarImageViewTarget;
    private Target mUserBackgroundImageViewTarget;
    /**
     * Technical support row. Its tag holds a Boolean that is false while the bug-report dialog is
     * shown and true otherwise.
     */
    private View technicalSupport;

    /**
     * Set only in onServiceConnected. It stays null until the sync service connects, and onResume
     * checks for that.
     */
    private CheckInsSyncServiceBinder mCheckInsSyncServiceBinder;
    private SettingsHelper mSettingsHelper;
    private UserProfileRetriever mUserProfileRetriever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        mSettingsHelper = new SettingsHelper(this);

        // The listener is set before retrieve so that a profile found at once still reaches
        // onRetrieved.
        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);

        // Profile sources are given in this order: the profile saved before a recreation, the
        // profile passed by the caller, then the logged profile.
        mUserProfileRetriever.retrieve(
                UserProfileSources.from(savedInstanceState, SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT),
                UserProfileSources.from(getIntent(), EXTRA_USER_PROFILE_TO_EDIT),
                UserProfileSources.LOGGED
        );

        // One tint helper serves every tinted drawable built below.
        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);

        // The four sub-screen rows share setupOptionView. Sleep time is set up inactive, so its
        // row is hidden.
        setupStepCountingView(tintDrawableHelper);
        setupCaloriesView(tintDrawableHelper);
        setupSleepTimeView(tintDrawableHelper);
        setupHeartRateView(tintDrawableHelper);
        setupSignoutView();
        setupTechnicalSupportView();

        EditText userFullNameEditText = findViewById(R.id.edit_text_user_full_name);
        EditText userQuoteEditText = findViewById(R.id.edit_text_user_quote);
        // Both text fields are null-checked because the layout in use may not contain them.
        if (userFullNameEditText != null) {
            Drawable fullNameBackground = tintDrawableHelper.getControlDrawable(
                    null,
                    null,
                    null,
                    R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha
            );

            ViewUtils.setBackground(userFullNameEditText, fullNameBackground);
        }
        if (userQuoteEditText != null) {
            Drawable quoteBackground = tintDrawableHelper.getControlDrawable(
                    null,
                    null,
                    null,
                    R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha
            );

            ViewUtils.setBackground(userQuoteEditText, quoteBackground);
        }

        TextView toolbarTitleTextView = findViewById(R.id.toolbar_text_view_title);
        Toolbar toolbar = findViewById(R.id.toolbar_main);

        Button changeBackgroundButton = findViewById(R.id.button_change_background);
        ImageView userAvatarImageView = findViewById(R.id.image_view_user_details_avatar);
        ImageView userBackgroundImageView = findViewById(R.id.image_view_user_details_background);
        View changeBackgroundContainer = findViewById(R.id.container_user_background_picture);

        mProgressSettingsSwitcher = findViewById(R.id.view_switcher_progress_settings);

        mUserAvatarImageViewTarget = new ImageViewTarget(userAvatarImageView, false, false);
        mUserBackgroundImageViewTarget = new ImageViewTarget(userBackgroundImageView, false, false);

        // The avatar opens the photo dialog with code 1, and the background container opens it
        // with code 2. onActivityResult uses these codes to choose which image to reload.
        userAvatarImageView.setOnClickListener(view -> onUserAvatarClick());
        if (changeBackgroundButton != null) {
            int backgroundButtonTintColor = ContextCompat.getColor(
                    this,
                    R.color.user_profile_change_background_color
            );

            Drawable changeBgndDrawable = tintDrawableHelper.getControlDrawable(
                    null,
                    backgroundButtonTintColor,
                    null,
                    R.drawable.button_mtrl_am_alpha
            );

            ViewUtils.setBackground(changeBackgroundButton, changeBgndDrawable);
        }
        changeBackgroundContainer.setOnClickListener(view -> onUserBackgroundChangeClick());

        toolbarTitleTextView.setText(R.string.activity_title_settings);

        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so the action bar is not null here. The title is
        // hidden because the toolbar's own TextView shows it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        int toolbarTextColor = ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color);
        Drawable backDrawable = tintDrawableHelper.getControlDrawable(
                toolbarTextColor,
                toolbarTextColor,
                null,
                R.drawable.abc_ic_ab_back_material
        );

        toolbar.setNavigationIcon(backDrawable);
        // Leaves as the system back does.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        VersionPresenter.setVersion(findViewById(R.id.text_view_version));

        final ImageView logoImageView = findViewById(R.id.image_view_tellalio_logo);
        if (logoImageView != null) {
            // Taps on the logo count toward opening the hidden settings screen. See
            // mHiddenSettingsClickListener.
            logoImageView.setOnClickListener(mHiddenSettingsClickListener);
            logoImageView.setEnabled(true);
            logoImageView.setClickable(true);
        }

        // The same listener is removed in onDestroy, so the fragments do not keep calling a
        // destroyed activity.
        setOnOptionValueChangeListenerToFragments(this);

        // Child 0 shows until the service connection finishes build.
        mProgressSettingsSwitcher.setDisplayedChild(0);
        AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(300);
        animation2.setDuration(300);
        mProgressSettingsSwitcher.setInAnimation(animation1);
        mProgressSettingsSwitcher.setOutAnimation(animation2);

        // BIND_AUTO_CREATE starts the service if needed. The other two flags give it a higher
        // importance than this client. The connection result arrives in mServiceConnection, which
        // does the first build.
        final Intent intent = new Intent(this, CheckInsSyncService.class);
        final int bindFlags = Context.BIND_AUTO_CREATE |
                Context.BIND_ABOVE_CLIENT |
                Context.BIND_IMPORTANT;

        bindService(intent, mServiceConnection, bindFlags);
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
    }

    /**
     * Updates user profile data.
     *
     * @param profile the user profile to be updated
     */
    private static void updateUserProfile(final UserProfile profile) {
        // Stores the profile as the logged one, then starts the profile sync service with the
        // update action. The application context is used so the running service does not hold this
        // activity.
        UserProfileManager.setLoggedUserProfile(profile);

        Intent intent = new Intent(ApplicationContextProvider.getApplicationContext(), UserProfileSyncService.class);
        intent.putExtra(UserProfileSyncService.EXTRA_ACTION, UserProfileSyncService.ACTION_UPDATE);

        ApplicationContextProvider.getApplicationContext().startService(intent);
    }

    private void setupTechnicalSupportView() {
        technicalSupport = findViewById(R.id.action_technical_support);

        if (technicalSupport != null) {
            // The row starts enabled, and onResume sets it enabled again.
            setTechnicalSupportEnabled(true);
            technicalSupport.setOnClickListener(clickedView ->
            {
                // Each tap builds a new bottom-sheet dialog. It spans the width, sits at the
                // bottom and is cancelable. Every choice in it dismisses it after acting.
                final View mView = getLayoutInflater().inflate(R.layout.custom_dialog_technical_support, null);
                final Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
                mBottomSheetDialog.setContentView(mView);
                mBottomSheetDialog.setCancelable(true);
                // getWindow is called after setContentView, and the window is sized before show so
                // the sheet opens at full width.
                mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                mBottomSheetDialog.show();

                CenteredCustomFontView knowledgeBaseIcon = mBottomSheetDialog.findViewById(R.id.knowledgeBaseIcon);
                CenteredCustomFontView suggestionIcon = mBottomSheetDialog.findViewById(R.id.suggestionIcon);
                CenteredCustomFontView reportBugIcon = mBottomSheetDialog.findViewById(R.id.reportBugIcon);
                CenteredCustomFontView cancelIcon = mBottomSheetDialog.findViewById(R.id.cancelIcon);

                // Icon glyphs are looked up by key in the shared icon map.
                knowledgeBaseIcon.setText(ArgusIconMap.getInstance().get("knowledge_base"));
                suggestionIcon.setText(ArgusIconMap.getInstance().get("technical_suggestion"));
                reportBugIcon.setText(ArgusIconMap.getInstance().get("report_bug"));
                cancelIcon.setText(ArgusIconMap.getInstance().get("cancel"));

                mBottomSheetDialog.findViewById(R.id.knowledgeBase).setOnClickListener(view ->
                {
                    Intent intent = new Intent(this, KnowledgeBaseActivity.class);
                    startActivity(intent);
                    mBottomSheetDialog.dismiss();
                });

                mBottomSheetDialog.findViewById(R.id.giveSuggestion).setOnClickListener(view ->
                {
                    Intent intent = new Intent(this, SuggestionActivity.class);
                    startActivity(intent);
                    mBottomSheetDialog.dismiss();
                });

                mBottomSheetDialog.findViewById(R.id.reportBug).setOnClickListener(view -> {
                    // A new presenter is made for each bug report. This activity is its
                    // dialog-state listener, so the row's tag turns false while the report dialog
                    // is up.
                    TechnicalSupportPresenter technicalSupportPresenter = new TechnicalSupportPresenter();
                    technicalSupportPresenter.setDialogStateListener(this);
                    technicalSupportPresenter.open(this, null);
                    mBottomSheetDialog.dismiss();
                });

                mBottomSheetDialog.findViewById(R.id.dialogButtonCancel).setOnClickListener(view ->
                        mBottomSheetDialog.dismiss()
                );
            });
        }
    }

    private void setupSignoutView() {
        View signOutView = findViewById(R.id.action_sign_out);
        if (signOutView != null) {
            signOutView.setOnClickListener(view -> {
                // With a session, the sign-out link carries the user id as the "userid" query
                // parameter. Without one, the plain sign-out link is used.
                Session session = SessionController.getDefaultSession();
                final Uri signOutUri;
                if (session != null) {
                    signOutUri = DeepLinkUtils.URI_SIGN_OUT.buildUpon()
                            .appendQueryParameter("userid", session.getUserId())
                            .build();
                } else {
                    signOutUri = DeepLinkUtils.URI_SIGN_OUT;
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());

                alertDialogBuilder.setTitle(R.string.dialog_sign_out_title);
                alertDialogBuilder.setMessage(R.string.dialog_sign_out_message);
                alertDialogBuilder.setPositiveButton(R.string.action_sign_out,
                        (dialogInterface, which) -> {
                            // commit writes synchronously, so the cleared entry is on disk before
                            // the sign-out deep link is launched.
                            SharedPreferences sharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(LAST_ACTIVITY, "");
                            editor.commit();


                            ParseDeepLinkActivity.launchDeepLinkActivity(this, signOutUri);
                        });
                // Cancel only closes the dialog.
                alertDialogBuilder.setNegativeButton(R.string.action_cancel,
                        (dialogInterface, which) -> {
                            // do nothing here
                        });

                alertDialogBuilder.create().show();
            });
        }
    }

    private void setupHeartRateView(TintDrawableHelper tintDrawableHelper) {
        setupOptionView(
                R.id.action_setup_heart_rate,
                R.id.image_button_go_to_heart_rate,
                () -> {
                    Intent intent = new Intent(this, InstantHeartRateSettingsActivity.class);
                    intent.putExtra(
                            SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT,
                            mSettingsHelper.getUserProfile()
                    );

                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS);
                },
                tintDrawableHelper,
                true
        );
    }

    private void setupSleepTimeView(TintDrawableHelper tintDrawableHelper) {
        setupOptionView(
                R.id.action_setup_sleepTime,
                R.id.image_button_go_to_sleep_time,
                () -> {
                    Intent intent = new Intent(this, SleepTimeSettingsActivity.class);
                    intent.putExtra(
                            SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT,
                            mSettingsHelper.getUserProfile()
                    );

                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS);
                },
                tintDrawableHelper,
                false
        );
    }

    private void setupCaloriesView(TintDrawableHelper tintDrawableHelper) {
        setupOptionView(
                R.id.action_setup_calories,
                R.id.img_go_to_calories,
                () -> {
                    Intent intent = new Intent(this, CaloriesSettingsActivity.class);
                    intent.putExtra(
                            SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT,
                            mSettingsHelper.getUserProfile()
                    );

                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS);
                },
                tintDrawableHelper
        );
    }

    /**
     * Shorthand for the full overload with the row active.
     */
    private void setupOptionView(
            int containerViewId,
            int buttonViewId,
            Runnable navigateRunnable,
            TintDrawableHelper tintDrawableHelper
    ) {
        setupOptionView(
                containerViewId,
                buttonViewId,
                navigateRunnable,
                tintDrawableHelper,
                true
        );
    }

    private void setupStepCountingView(TintDrawableHelper tintDrawableHelper) {
        setupOptionView(
                R.id.action_setup_step_counting,
                R.id.img_go_to_step_counting,
                () -> {
                    Intent intent = new Intent(this, StepCountingSettingsActivity.class);
                    intent.putExtra(
                            SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT,
                            mSettingsHelper.getUserProfile()
                    );

                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS);
                },
                tintDrawableHelper
        );
    }

    /**
     * Does nothing if the container is missing. An active row becomes visible, runs
     * navigateRunnable when clicked and gets a tinted arrow drawable on its button if the button
     * exists. An inactive row is set to GONE and gets no listener.
     */
    private void setupOptionView(
            int containerViewId,
            int buttonViewId,
            Runnable navigateRunnable,
            TintDrawableHelper tintDrawableHelper,
            boolean isActive
    ) {
        View optionView = findViewById(containerViewId);
        if (optionView != null) {
            if (isActive) {
                optionView.setVisibility(View.VISIBLE);
                optionView.setOnClickListener(view -> navigateRunnable.run());

                ImageButton optionViewNavigateButton = optionView.findViewById(buttonViewId);
                if (optionViewNavigateButton != null) {
                    Drawable fullNameBackground = tintDrawableHelper.getControlDrawable(
                            null,
                            null,
                            null,
                            R.drawable.button_go_to_mtrl_am_alpha
                    );

                    optionViewNavigateButton.setImageDrawable(fullNameBackground);
                }
            } else {
                optionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The result is set only when the retriever holds a profile. The logged profile and its sync
     * update go out whenever the helper holds a profile, even one the API gave.
     */
    private void onSaveProfile() {
        Intent data = new Intent().putExtra(
                SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT,
                mSettingsHelper.getUserProfile()
        );

        if (mUserProfileRetriever.hasUserProfile()) {
            setResult(GeneralSettingsActivity.RESULT_OK, data);
            mUserProfileRetriever.trySaveProfile(this);
        }
        if (mSettingsHelper.getUserProfile() != null) {
            updateUserProfile(mSettingsHelper.getUserProfile());
        }
    }

    /**
     * Saves before leaving so setResult has run before the activity finishes and the caller gets
     * the profile. onStop saves again when finishing, so leaving runs the save twice.
     */
    @Override
    public void onBackPressed() {
        onSaveProfile();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Keeps the low 16 bits, so a request started through a fragment, which carries its
        // fragment index in the upper bits, still matches the codes used here.
        int request = requestCode & 0xFFFF;
        if (request == ACTIVITY_REQUEST_CODE_SUB_SETTINGS &&
                resultCode == RESULT_OK) {
            // Only an OK result from a sub-screen replaces the helper's profile. Canceled or other
            // results leave it unchanged.
            UserProfile newUserProfile = data.getParcelableExtra(
                    SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT
            );

            // The exception is made only to put a stack trace in the warning, and it is not
            // thrown.
            if (newUserProfile == null) {
                Log.w(LOG_TAG, "UserProfile returned by sub settings activity is null when " +
                        "result has been setup to OK!", new RuntimeException(
                        "UserProfile returned by sub settings activity is null when " +
                                "result has been setup to OK!"
                ));
            } else if (mSettingsHelper != null) {
                mSettingsHelper.setUserProfile(newUserProfile);
            }
        }

        // Every result also goes through the helper. It returns a photo Uri only for its own photo
        // requests, and returns null otherwise.
        if (mSettingsHelper != null) {
            Uri photoUri = mSettingsHelper
                    .onActivityResult(this, request, resultCode, data);

            // With the sub-settings code, request & 0xF is 7, which matches neither case, so
            // nothing is reloaded.
            if (photoUri != null) {
                // low bits of the request tell which photo was picked: 1 avatar, 2 background
                switch (request & 0xF) {
                    case 1:
                        loadAvatar(photoUri);
                        break;

                    case 2:
                        loadBackground(photoUri, false);
                        break;
                }
            }
        } else {
            Log.e(LOG_TAG, "SettingsHelper cannot be null at this point!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only once the service has connected and a profile exists. On the first resume the
        // binder is usually still null, and onServiceConnected does this work instead.
        if (mCheckInsSyncServiceBinder != null &&
                mSettingsHelper.getUserProfile() != null) {
            mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());

            // After the weight is refreshed from the check-ins service, the weight row is rebuilt
            // so the new value shows.
            SettingsFragment fragment = getFragmentById(R.id.fragment_settings_personal);
            if (fragment != null) {
                mSettingsHelper.addWeight(fragment);
            }
        }

        // Makes the support row enabled again after returning, for example from one of the support
        // screens.
        setTechnicalSupportEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass call comes first so the fragments' state is saved as usual. The profile
        // entries are then added to the same bundle.
        super.onSaveInstanceState(outState);

        // Stores the profile and the default-profile flag. onCreate reads the profile back through
        // the saved-state source.
        mUserProfileRetriever.saveTo(
                outState, SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT,
                SAVED_INSTANCE_USES_DEFAULT_PROFILE
        );
    }

    @Override
    protected void onStop() {
        // Saves only when the activity is really going away, not when it is just hidden behind
        // another screen.
        if (isFinishing()) {
            onSaveProfile();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Runs in reverse of onCreate: listeners are cleared and the service bound there is
        // unbound. The helpers are nulled after super, which the null check in the API success
        // callback relies on.
        setOnOptionValueChangeListenerToFragments(null);
        unbindService(mServiceConnection);

        super.onDestroy();

        mUserProfileRetriever = null;
        mSettingsHelper = null;
    }

    /**
     * Returns the measured width if there is one. Otherwise it uses a fixed layout width, and
     * failing that it measures the view against the display. For example, with MATCH_PARENT (-1)
     * or WRAP_CONTENT (-2), no measure yet, and a 1080 px wide display, a view that still measures
     * 0 gets 1080.
     */
    private int extractViewWidth(View view) {
        int w = view.getMeasuredWidth();
        if (w < 1) {
            ViewGroup.LayoutParams params = view.getLayoutParams();

            if (params.width > 0) {
                w = params.width;
            } else {
                DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();

                int displayW = metrics.widthPixels;
                int displayH = metrics.heightPixels;

                view.measure(
                        View.MeasureSpec.makeMeasureSpec(displayW, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(displayH, View.MeasureSpec.AT_MOST)
                );

                w = view.getMeasuredWidth();
                if (w < 1) {
                    w = displayW;
                }
            }
        }

        return w;
    }

    /**
     * A null Uri is ignored. The avatar loads at high priority into its stored target.
     */
    private void loadAvatar(Uri photoUri) {
        if (photoUri != null) {
            PicassoHttps
                    .getInstance()
                    .load(photoUri)
                    .priority(Picasso.Priority.HIGH)
                    .into(mUserAvatarImageViewTarget);
        }
    }

    /**
     * Blur is applied only when asked for. Every current call passes false.
     */
    private void loadBackground(Uri photoUri, boolean blur) {
        if (photoUri != null) {
            RequestCreator requestCreator = PicassoHttps
                    .getInstance()
                    .load(photoUri);
            if (blur) {
                requestCreator.transform(new BlurTransformation(getApplicationContext()));
            }

            requestCreator.into(mUserBackgroundImageViewTarget);
        }
    }

    /**
     * The view with this id must already be in the fragment's views, because the result of
     * findViewById is used without a null check. Each fragment has rows of the same ids.
     */
    private void setLayoutPlacement(SettingsFragment fragment, int id, int height) {
        View view = fragment.getView().findViewById(id);
        // Each row is made full width at the given height, with the settings padding on the left
        // and right and none on the top and bottom.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setPadding(getResources().getDimensionPixelOffset(R.dimen.settings_view_dimen), 0,
                getResources().getDimensionPixelOffset(R.dimen.settings_view_dimen), 0);
    }

    /**
     * Fills the three fragments once a profile is available. In each, the add calls come before
     * setLayoutPlacement so the rows it looks up by id exist. A missing fragment is skipped.
     */
    protected void build() {
        SettingsFragment fragment = getFragmentById(R.id.fragment_settings_personal);

        // The calorie cell height is used for every placed row.
        int settingCellHeight = getResources().getDimensionPixelOffset(R.dimen.calorie_cell_height);

        if (fragment != null) {
            // Rows are added in display order: email, weight, height, birthday, gender. Weight and
            // height are also rebuilt by rebuildUnits when the units change.
            mSettingsHelper.addEmail(fragment);

            mSettingsHelper.addWeight(fragment);

            mSettingsHelper.addHeight(fragment);

            setLayoutPlacement(fragment, R.id.options_container_id, settingCellHeight);

            mSettingsHelper.addBirthDay(fragment);

            setLayoutPlacement(fragment, R.id.option_datetime_container_id, settingCellHeight);

            mSettingsHelper.addGender(fragment);

        }

        fragment = getFragmentById(R.id.fragment_settings_advanced);
        if (fragment != null) {
            mSettingsHelper.addSaveToPhotoGallery(fragment);

            setLayoutPlacement(fragment, R.id.option_switch_container_id, settingCellHeight);

            mSettingsHelper.addLocationClientType(fragment);

            setLayoutPlacement(fragment, R.id.option_spinner_container_id, settingCellHeight);
        }

        fragment = getFragmentById(R.id.fragment_settings_units);
        if (fragment != null) {
            mSettingsHelper.addUnits(fragment);
            if ("ihr".equalsIgnoreCase("GB")) {
                mSettingsHelper.addGBUnits(fragment);
            }
            setLayoutPlacement(fragment, R.id.option_spinner_container_id, settingCellHeight);
        }

    }

    /**
     * A fragment found at the id must be a SettingsFragment, or the cast throws. No fragment gives
     * null.
     */
    private SettingsFragment getFragmentById(@IdRes int id) {
        return (SettingsFragment) getSupportFragmentManager().findFragmentById(id);
    }

    private void setOnOptionValueChangeListenerToFragmentWithId(
            int fragmentId,
            OptionsFragment.OnOptionValueChangeListener listener
    ) {
        OptionsFragment optionsFragment =
                (OptionsFragment) getSupportFragmentManager().findFragmentById(fragmentId);

        if (optionsFragment != null) {
            optionsFragment.setOnOptionValueChangeListener(listener);
        }
    }

    /**
     * Sets or clears (with null) the listener on all three option fragments. Fragments that are
     * absent are skipped.
     */
    private void setOnOptionValueChangeListenerToFragments(
            OptionsFragment.OnOptionValueChangeListener listener
    ) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_personal, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_units, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_advanced, listener);
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        // The helper handles every change first. Only a change of units needs extra work here.
        mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);

        switch (optionId) {
            case SettingsHelper.OPTION_UNITS:
                UnitsType toUnitsType = null;
                // A value of 0 means imperial, and any other value or null means metric. For
                // example, 0 to 1 goes from IMPERIAL to METRIC and rebuilds, but null to 1 is
                // METRIC to METRIC and does not.
                if (to != null && ((Number) to).intValue() == 0) {
                    toUnitsType = UnitsType.IMPERIAL;
                } else {
                    toUnitsType = UnitsType.METRIC;
                }

                UnitsType fromUnitsType = null;
                if (from != null && ((Number) from).intValue() == 0) {
                    fromUnitsType = UnitsType.IMPERIAL;
                } else {
                    fromUnitsType = UnitsType.METRIC;
                }

                if (toUnitsType != fromUnitsType) {
                    rebuildUnits();
                }

                break;
        }
    }

    @Override
    public boolean onOptionValueLaunchUri(
            OptionsFragment fragment,
            int id,
            Uri uri
    ) {
        // Launching the Uri is left to the helper, and its return value is passed on unchanged.
        return mSettingsHelper.onOptionValueLaunchUri(fragment, id, uri);
    }

    private void onUserAvatarClick() {
        CharSequence title = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar);

        // Code 1 marks an avatar photo, and onActivityResult loads the returned Uri with
        // loadAvatar.
        mSettingsHelper.showTakePhotoDialog(this, title, 1);
    }

    private void onUserBackgroundChangeClick() {
        CharSequence title = getText(R.string.activity_settings_dialog_take_photo_title_add_background);

        // Code 2 marks a background photo, which onActivityResult loads unblurred.
        mSettingsHelper.showTakePhotoDialog(this, title, 2);
    }

    /**
     * Only weight and height show units, so only those two rows of the personal fragment are
     * rebuilt.
     */
    private void rebuildUnits() {
        SettingsFragment fragment = getFragmentById(R.id.fragment_settings_personal);
        if (fragment != null) {
            // Rebuild weight and height options for the new units
            mSettingsHelper.addWeight(fragment);
            mSettingsHelper.addHeight(fragment);
        }
    }

    /**
     * Does nothing before setupTechnicalSupportView has found the row.
     */
    private void setTechnicalSupportEnabled(boolean isActive) {
        if (technicalSupport != null) {
            technicalSupport.setTag(isActive);
        }
    }

    /**
     * Gives the support presenter this activity as its host.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onTechnicalSupportDialogShow() {
        // Called by the presenter when its report dialog opens and closes, so the row's tag
        // follows the dialog.
        setTechnicalSupportEnabled(false);
    }

    @Override
    public void onTechnicalSupportDialogDismiss() {
        setTechnicalSupportEnabled(true);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(
                ComponentName name,
                IBinder service
        ) {
            // The binder is kept for onResume, which refreshes the weight after later returns.
            mCheckInsSyncServiceBinder = (CheckInsSyncServiceBinder) service;
            // With a profile already in the helper, the weight is refreshed and the screen is
            // built at once. Otherwise the profile is fetched from the API first.
            if (mSettingsHelper.getUserProfile() != null) {
                mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
                build();
                mProgressSettingsSwitcher.setDisplayedChild(1);
            } else {
                API
                        .getInstance()
                        .asyncCallRequest(new UserProfileRequest(),
                                new API.OnAPIAsyncResponse<UserProfile>() {
                                    @Override
                                    public void onAPIRequestSuccess(
                                            APIRequest<UserProfile> request,
                                            UserProfile response
                                    ) {
                                        // A null response, or a helper already cleared by
                                        // onDestroy, ends in the else branch. A null response
                                        // shows a toast and closes the screen.
                                        if (response != null &&
                                                mSettingsHelper != null) {
                                            // The fetched profile becomes the logged profile and
                                            // the helper's profile, and it is sent to the sync
                                            // service before build reads it.
                                            UserProfileManager.setLoggedUserProfile(response);

                                            mSettingsHelper.setUserProfile(response);
                                            updateUserProfile(response);

                                            CheckInsSyncService checkInsSyncService =
                                                    mCheckInsSyncServiceBinder != null ?
                                                            mCheckInsSyncServiceBinder.getService() :
                                                            null;

                                            // The binder is checked again because the callback can
                                            // come after the connection state has changed.
                                            if (checkInsSyncService != null) {
                                                mSettingsHelper.updateProfileWeight(checkInsSyncService);
                                            }

                                            build();

                                            mProgressSettingsSwitcher.setDisplayedChild(1);
                                        } else {
                                            ToastUtils.makeInfoToast(
                                                    GeneralSettingsActivity.this,
                                                    "Could not load user profile!",
                                                    Toast.LENGTH_LONG
                                            ).show();

                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onAPIRequestFailure(
                                            APIRequest<UserProfile> request,
                                            APIException exception
                                    ) {
                                        Log.w(LOG_TAG, "Error while attempting to fetch user " +
                                                "profile from the API", exception);

                                        // Failures are logged, passed to the shared API failure
                                        // handler and then close the screen, since there is no
                                        // profile to show.
                                        ExceptionHandlerResolver.resolveApiFailure(
                                                GeneralSettingsActivity.this, request, exception, null
                                        );

                                        finish();
                                    }
                                });
            }
        }

        // Nothing is reset on disconnect. The old binder stays in the field.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The handler runs on the main thread, so the counter is changed only there.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mHiddenSettingsResetClickCounterRunnable = () -> mHiddenSettingsClickCounter = 0;

    private int mHiddenSettingsClickCounter;
    /**
     * Seven taps, each within 500 ms of the one before, open the hidden settings. Each tap cancels
     * the pending reset. Below 7, it schedules a new reset 500 ms later. On the seventh tap it
     * resets at once and starts the screen. A pause longer than 500 ms sets the count back to 0.
     */
    private View.OnClickListener mHiddenSettingsClickListener = (View v) -> {
        ++mHiddenSettingsClickCounter;
        mHandler.removeCallbacksAndMessages(null);

        if (mHiddenSettingsClickCounter < 7) {
            mHandler.postDelayed(mHiddenSettingsResetClickCounterRunnable, 500);
        } else {
            mHandler.post(mHiddenSettingsResetClickCounterRunnable);
            SecretSettingsActivity.start();
        }
    };

    /**
     * Binds the name and quote fields and loads the avatar and background
     * of the retrieved user profile.
     *
     * @param userProfile the retrieved user profile
     */
    @Override
    public void onRetrieved(@NonNull UserProfile userProfile) {
        // Does nothing if the activity is already gone or finishing, because the retrieve may
        // complete late.
        if (!ContextUtils.isGoneOrFinishing(this)) {
            EditText userFullNameEditText = findViewById(R.id.edit_text_user_full_name);
            EditText userQuoteEditText = findViewById(R.id.edit_text_user_quote);
            // The helper takes the two text fields to bind the profile's name and quote.
            mSettingsHelper.setUserFullNameEditText(userFullNameEditText);
            mSettingsHelper.setUserQuoteEditText(userQuoteEditText);

            ImageView userAvatarImageView = findViewById(R.id.image_view_user_details_avatar);
            ImageView userBackgroundImageView = findViewById(R.id.image_view_user_details_background);
            // The widths decide the picture sizes requested. Before layout they come from
            // extractViewWidth's fallbacks.
            int avatarWidth = extractViewWidth(userAvatarImageView);
            int backgroundWidth = extractViewWidth(userBackgroundImageView);

            // The helper's profile is read without a null check, so it must already hold one when
            // this runs.
            UserProfile loggedUserProfile = mSettingsHelper.getUserProfile();
            Uri avatarUri = loggedUserProfile.getPictureUri(avatarWidth);
            // The background is requested at half the view width, rounded. For example, 1080 px
            // asks for 540.
            Uri backgroundUri = loggedUserProfile.getBackgroundUri(Math.round(backgroundWidth / 2.0f));

            loadAvatar(avatarUri);
            loadBackground(backgroundUri, false);
        }
    }
}
