/*
 * Runs the account settings screen. It works out which user profile to edit, shows a progress view
 * until the data is ready, then fills the option fragments through SettingsHelper and loads the
 * avatar and background pictures. UserProfileRetriever supplies the profile from the saved state,
 * the launching intent, the logged-in user or a not-logged-in user, and reports it through
 * onRetrieved. Binding CheckInsSyncService leads to onServiceConnected, which either builds the
 * fragments from the helper's profile or first fetches the profile from the API. Option changes,
 * photo picks and sub-screen results all flow back into the shared SettingsHelper, and onDestroy
 * unbinds the service, stores the profile and drops the helper.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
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
import com.tellalio.android.argus.main_menu.BaseMainActivity;
import com.tellalio.android.argus.rate.KnowledgeBaseActivity;
import com.tellalio.android.argus.rate.SuggestionActivity;
import com.tellalio.android.argus.rate.TechnicalSupportPresenter;
import com.tellalio.android.argus.secret_settings.SecretSettingsActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LogsEmailSenderManager;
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

public class SettingsActivity extends BaseMainActivity implements OptionsFragment.OnOptionValueChangeListener,
        TechnicalSupportPresenter.Screen,
        UserProfileRetriever.UserRetrieveListener {

    /**
     * Bound by ButterKnife in onCreate; onCreate still null-checks it before wiring the support
     * sheet.
     */
    @BindView(R.id.action_technical_support)
    View technicalSupport;
    public static final String EXTRA_USER_PROFILE_TO_EDIT = "SettingsActivity:UserProfile"; //value: UserProfile
    /**
     * Extra key for passing the current profile to sub-settings screens; onActivityResult reads a
     * returned profile under this key or under EXTRA_USER_PROFILE_TO_EDIT.
     */
    public static final String SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT = "SubSettingsActivity:UserProfile";
    /**
     * Key that mUserProfileRetriever.saveTo uses, next to EXTRA_USER_PROFILE_TO_EDIT, when it
     * writes its state in onSaveInstanceState.
     */
    private final static String SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed";
    private static final String LOG_TAG = "SettingsActivity";
    /**
     * Request code checked in onActivityResult; a result with this code calls
     * LogsEmailSenderManager.purge(). Its low four bits are 9, so it never matches the photo types
     * 1 and 2.
     */
    private static final int ACTIVITY_REQUEST_CODE_TECHNICAL_SUPPORT = 1337;
    /**
     * Request code for the sleep-time screen; only results with this code and RESULT_OK make the
     * retriever run again. Its low four bits are 7, so it never counts as a photo type.
     */
    private static final int ACTIVITY_REQUEST_CODE_SUB_SETTINGS = 1335;

    @BindView(R.id.toolbar_main)
    Toolbar toolbar;

    /**
     * Holds the profile being edited and builds the option rows. It is created in onCreate and set
     * to null in onDestroy, and late callbacks check for that null.
     */
    private SettingsHelper mSettingsHelper;
    private UserProfileRetriever mUserProfileRetriever; //the profile retriever should *always* be created/setup in onCreate()

    /**
     * View Switcher to switch between content view and progress bar whilst the settings are being loaded
     */
    private ViewSwitcher mProgressSettingsSwitcher;
    /**
     * Picasso targets created once in onCreate and reused by loadAvatar and loadBackground.
     * Picasso keeps only a weak reference to a Target, so these fields keep them alive while a
     * load is running.
     */
    private Target mUserAvatarImageViewTarget;
    private Target mUserBackgroundImageViewTarget;
    /**
     * Builds the tinted drawables and toolbar colours used throughout the screen. It must be
     * created before any view setup in onCreate.
     */
    private TintDrawableHelper tintDrawableHelper;
    //Easter egg: tapping the logo repeatedly opens the secret settings
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of logo taps in the current run; the reset runnable puts it back to 0.
     */
    private int  mHiddenSettingsClickCounter = 0;
    private Runnable mHiddenSettingsResetClickCounterRunnable = () -> mHiddenSettingsClickCounter = 0;
    /**
     * Every tap removes all pending callbacks on mHandler, so the reset only runs once 500 ms pass
     * without a tap. For example, taps 300 ms apart reach 7 and open the secret settings, while a
     * 600 ms pause between taps lets the counter drop back to 0. On the seventh tap the reset is
     * posted at once, so the next run starts from 0.
     */
    private View.OnClickListener mHiddenSettingsClickListener = (View view) -> {
        mHiddenSettingsClickCounter++;
        mHandler.removeCallbacksAndMessages(null);
        if(mHiddenSettingsClickCounter < 7) {
            mHandler.postDelayed(mHiddenSettingsResetClickCounterRunnable, 500);
        }else{
            mHandler.post(mHiddenSettingsResetClickCounterRunnable);

            SecretSettingsActivity.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind and every findViewById below; otherwise
        // the bound views would be null.
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        tintDrawableHelper = new TintDrawableHelper(this);

        View sleepTimeContainer = findViewById(R.id.container_sleep_time_settings);
        if(sleepTimeContainer != null) {
            // The sleep-time container and each action in it are null-checked, so layouts without
            // them still work.
            sleepTimeContainer.setVisibility(View.VISIBLE);

            View setupSleepTimeAction = findViewById(R.id.action_setup_sleepTime);
            if(setupSleepTimeAction != null) {
                // Sends the helper's current profile to the sub screen and expects it back under
                // the result codes handled in onActivityResult.
                setupSleepTimeAction.setOnClickListener(view -> {
                    Intent intent = new Intent (this, SleepTimeSettingsActivity.class);
                    intent.putExtra(SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT, mSettingsHelper.getUserProfile());
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS);
                });
                ImageButton goToUri = setupSleepTimeAction.findViewById(R.id.image_button_go_to_sleep_time);
                if(goToUri != null) {
                    // The go-to arrow gets its tint from the theme through the helper rather than
                    // a fixed colour.
                    Drawable drawable = tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.button_go_to_mtrl_am_alpha);
                    goToUri.setImageDrawable(drawable);
                }
            }

            View setupHeartHealthAction = findViewById(R.id.action_setup_hearthealth);
            if(setupHeartHealthAction != null) {
                setupHeartHealthAction.setOnClickListener(view -> {
                    Intent intent = new Intent (this, InstantHRHeartHealthSettingsActivity.class);
                    intent.putExtra(SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT, mSettingsHelper.getUserProfile());
                    // This screen uses request code 1007 rather than the sub-settings code, so
                    // onActivityResult does not run the retriever again for its result.
                    startActivityForResult(intent, 1007);
                });
                ImageButton goToUri = setupHeartHealthAction.findViewById(R.id.image_button_go_to_heart_health);
                if(goToUri != null) {
                    Drawable drawable = tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.button_go_to_mtrl_am_alpha);
                    goToUri.setImageDrawable(drawable);
                }
            }
        }

        // The session is read once here, so the sign-in and sign-out actions reflect the state at
        // creation time, and one of them is shown at most.
        Session session = SessionController.getDefaultSession();

        View signInAction = findViewById(R.id.action_sign_in);
        if(signInAction != null) {
            if(session == null) {
                signInAction.setVisibility(View.VISIBLE);
                signInAction.setOnClickListener(view -> AuthenticationActivity.start(this));
            }else{
                signInAction.setVisibility(View.GONE);
            }
        }

        View signOutAction = findViewById(R.id.action_sign_out);
        if(signOutAction != null){
            if(session != null){
                signOutAction.setVisibility(View.VISIBLE);
                signOutAction.setOnClickListener(view -> {

                    // The sign-out deep link carries the session's user id as a userid query
                    // parameter; without a session it is the bare URI.
                    Uri signOutUri;
                    if(session != null){
                        signOutUri = DeepLinkUtils.URI_SIGN_OUT.buildUpon()
                                .appendQueryParameter("userid", session.getUserId())
                                .build();
                    }else{
                        signOutUri = DeepLinkUtils.URI_SIGN_OUT;
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
                    alertDialogBuilder.setTitle(R.string.dialog_sign_out_title);
                    alertDialogBuilder.setMessage(R.string.dialog_sign_out_message);
                    // Only the positive button signs out, and it does so by handing the URI to
                    // ParseDeepLinkActivity. Cancel just closes the dialog.
                    alertDialogBuilder.setPositiveButton(R.string.action_sign_out, (dialogInterface, i) -> ParseDeepLinkActivity.launchDeepLinkActivity(this, signOutUri));
                    alertDialogBuilder.setNegativeButton(R.string.action_cancel, (dialogInterface, i) -> {
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                });
            }else{
                signOutAction.setVisibility(View.GONE);
            }
        }

        if(technicalSupport != null) {
            technicalSupport.setClickable(true);
            technicalSupport.setOnClickListener(view -> {
                // A new bottom-sheet dialog is inflated on every tap; it is full width, wraps its
                // content and sits at the bottom edge.
                View technicalSupportView = getLayoutInflater().inflate(R.layout.custom_dialog_technical_support, null);

                Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
                mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mBottomSheetDialog.setContentView(technicalSupportView);
                mBottomSheetDialog.setCancelable(true);
                mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                mBottomSheetDialog.show();

                CenteredCustomFontView knowledgeBaseIcon = mBottomSheetDialog.findViewById(R.id.knowledgeBaseIcon);
                CenteredCustomFontView suggestionIcon = mBottomSheetDialog.findViewById(R.id.suggestionIcon);
                CenteredCustomFontView reportBugIcon = mBottomSheetDialog.findViewById(R.id.reportBugIcon);
                CenteredCustomFontView cancelIcon = mBottomSheetDialog.findViewById(R.id.cancelIcon);

                // The icon views are filled with glyph text looked up by key in ArgusIconMap.
                knowledgeBaseIcon.setText(ArgusIconMap.getInstance().get("knowledge_base"));
                suggestionIcon.setText(ArgusIconMap.getInstance().get("technical_suggestion"));
                reportBugIcon.setText(ArgusIconMap.getInstance().get("report_bug"));
                cancelIcon.setText(ArgusIconMap.getInstance().get("cancel"));

                // Each option starts its target and then dismisses the sheet, so the sheet is not
                // left behind when the user returns.
                mBottomSheetDialog.findViewById(R.id.knowledgeBase).setOnClickListener(knowledgeBaseView -> {
                    Intent intent = new Intent(this, KnowledgeBaseActivity.class);
                    startActivity(intent);

                    mBottomSheetDialog.dismiss();
                });

                mBottomSheetDialog.findViewById(R.id.giveSuggestion).setOnClickListener(giveSuggestionView -> {
                    Intent intent = new Intent(this, SuggestionActivity.class);
                    startActivity(intent);

                    mBottomSheetDialog.dismiss();
                });

                mBottomSheetDialog.findViewById(R.id.reportBug).setOnClickListener(reportBugView -> {
                    // The presenter receives this activity as its Screen; getActivity below
                    // returns this.
                    TechnicalSupportPresenter techSupportPresenter = new TechnicalSupportPresenter();
                    techSupportPresenter.open(this, null);

                    mBottomSheetDialog.dismiss();
                });

                mBottomSheetDialog.findViewById(R.id.dialogButtonCancel).setOnClickListener(cancelView -> mBottomSheetDialog.dismiss());
            });
        }
        EditText fullNameEditText = findViewById(R.id.edit_text_user_full_name);
        EditText quoteEditText = findViewById(R.id.edit_text_user_quote);
        if(fullNameEditText != null){
            // Both profile text fields get the same themed background drawable, each from its own
            // helper call.
            Drawable editTextBackground = tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha);
            ViewUtils.setBackground(fullNameEditText, editTextBackground);
        }
        if(quoteEditText != null){
            Drawable editTextBackground = tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha);
            ViewUtils.setBackground(quoteEditText, editTextBackground);
        }

        // The helper must exist and be loaded from the saved state before retrieve runs, because
        // onRetrieved reads and seeds mSettingsHelper.
        mSettingsHelper = new SettingsHelper(this);
        mUserProfileRetriever = new UserProfileRetriever();

        //populate the objects
        mSettingsHelper.loadFromBundle(savedInstanceState);
        // The listener is set before retrieve so the result of this first lookup reaches
        // onRetrieved.
        mUserProfileRetriever.setRetrieveListener(this);
        //retrieve the profile
        mUserProfileRetriever.retrieve(
                //sources
                //check bundle, then intent
                UserProfileSources.from(savedInstanceState, EXTRA_USER_PROFILE_TO_EDIT),
                UserProfileSources.from(getIntent(), EXTRA_USER_PROFILE_TO_EDIT),

                UserProfileSources.LOGGED, //then default logged in user
                UserProfileSources.NOT_LOGGED //and if everything else fails: not logged in user object
        );

        Button changeBackground = findViewById(R.id.button_change_background);
        mProgressSettingsSwitcher = findViewById(R.id.view_switcher_progress_settings);
        ImageView userAvatarImageView = findViewById(R.id.image_view_user_details_avatar);
        ImageView userBackgroundImageView = findViewById(R.id.image_view_user_details_background);
        View backgroundPictureSetAction = findViewById(R.id.container_user_background_picture);

        // Both targets are built with two false flags and are shared by every later image load on
        // this screen.
        mUserAvatarImageViewTarget = new ImageViewTarget(userAvatarImageView, false, false);
        mUserBackgroundImageViewTarget = new ImageViewTarget(userBackgroundImageView, false, false);

        userAvatarImageView.setOnClickListener(view -> onUserAvatarClick());
        if(changeBackground != null){
            // The change-background button gets a themed button drawable tinted with the profile
            // change-background colour.
            Drawable drawable = tintDrawableHelper.getControlDrawable(null, getResources().getColor(R.color.user_profile_change_background_color), null, R.drawable.button_mtrl_am_alpha);
            ViewUtils.setBackground(changeBackground, drawable);
        }
        // The photo type chosen here (2, and 1 for the avatar) comes back in the low bits of the
        // request code in onActivityResult.
        backgroundPictureSetAction.setOnClickListener(view -> onUserBackgroundChangeClick());

        TextView toolbarTitleView = findViewById(R.id.toolbar_text_view_title);
        toolbarTitleView.setText(R.string.activity_title_settings);

        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar shows its own title TextView, which is
        // coloured from the theme below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar);
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);
        toolbarTitleView.setTextColor(tintDrawableHelper.getToolbarColorStateList());

        // Set the version number
        VersionPresenter.setVersion(findViewById(R.id.text_view_version));

        ImageView imageView = findViewById(R.id.image_view_tellalio_logo);
        if(imageView != null){
            imageView.setOnClickListener(mHiddenSettingsClickListener);
            imageView.setEnabled(true);
            imageView.setClickable(true);
        }

        // The personal, units and advanced fragments report option changes to this activity;
        // onDestroy detaches them again.
        setOnOptionValueChangeListenerToFragments(this);

        // Child 0 is the progress view. It stays on screen until onServiceConnected, or the API
        // response it triggers, switches to child 1, with 300 ms fades in and out.
        mProgressSettingsSwitcher.setDisplayedChild(0);
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
        AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
        inAnimation.setDuration(300);
        outAnimation.setDuration(300);
        mProgressSettingsSwitcher.setInAnimation(inAnimation);
        mProgressSettingsSwitcher.setOutAnimation(outAnimation);


        Intent intent = new Intent(this, CheckInsSyncService.class);
        // BIND_AUTO_CREATE starts the service if needed. The screen content only appears after
        // this connection callback, so the binding is what leads to the fragments being built.
        bindService(intent, mServiceConnection, BIND_IMPORTANT|BIND_ABOVE_CLIENT|BIND_AUTO_CREATE);
    }

    private CheckInsSyncServiceBinder mCheckInsSyncServiceBinder;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is kept so onResume can refresh the profile weight later from the same
            // service.
            mCheckInsSyncServiceBinder = (CheckInsSyncServiceBinder) service;
            // When the retriever has already seeded the helper, the weight is taken from the
            // service and the fragments are built straight away; otherwise the profile is fetched
            // from the API first.
            if (mSettingsHelper.getUserProfile() != null) {
                mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
                build();
                mProgressSettingsSwitcher.setDisplayedChild(1);
            } else {
                API.getInstance().asyncCallRequest(new UserProfileRequest(), new API.OnAPIAsyncResponse<UserProfile>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile response) {
                        if (response != null) {
                            // The fetched profile is stored as the logged-in user before the
                            // null-helper check, so it is kept even if the screen has gone.
                            UserProfileManager.setLoggedUserProfile(response);
                            // onDestroy nulls the helper, so an API response arriving after
                            // destruction only keeps the profile.
                            if (mSettingsHelper == null) {
                                return;
                            }
                            mSettingsHelper.setUserProfile(response);
                            // The binder can be null here, so the weight update is skipped without
                            // it and the fragments are still built.
                            CheckInsSyncService service = mCheckInsSyncServiceBinder != null ? mCheckInsSyncServiceBinder.getService() : null;
                            if (service != null) {
                                mSettingsHelper.updateProfileWeight(service);
                            }
                            build();
                            mProgressSettingsSwitcher.setDisplayedChild(1);
                        } else {
                            // A null profile or a failed request closes the screen, since there is
                            // nothing to edit.
                            ToastUtils.makeInfoToast(SettingsActivity.this, "Could not load user profile!", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException exception) {
                        Log.w(LOG_TAG, "Error occurred while attempting to fetch user profile data from the API", exception);
                        ExceptionHandlerResolver.resolveApiFailure(SettingsActivity.this, request, exception, null);
                        finish();
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The support library puts a fragment index in the upper 16 bits of request codes started
        // from fragments, so masking to the low 16 bits lets this code match the constants above.
        requestCode &= 0xFFFF;

        // The returned profile is looked up under the main extra first, then under the
        // sub-settings extra.
        if(requestCode == ACTIVITY_REQUEST_CODE_SUB_SETTINGS && resultCode == Activity.RESULT_OK) {
            mUserProfileRetriever.retrieve(
                    //sources
                    //check the main extra, then the sub settings extra
                    UserProfileSources.from(data, EXTRA_USER_PROFILE_TO_EDIT),
                    UserProfileSources.from(data, SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT)
            );
        }

        if(requestCode == ACTIVITY_REQUEST_CODE_TECHNICAL_SUPPORT){
            LogsEmailSenderManager.purge();
        }
        // A result code of 1007 from any child screen closes this screen too.
        if (resultCode == 1007) {
            finish();
        }

        // The checks above run even after onDestroy; everything below needs the helper.
        if(mSettingsHelper == null){
            Log.e(LOG_TAG, "SettingsHelper cannot be null at this point!");
            return;
        }

        // The helper turns the result into a picture URI; null means the result was not a photo
        // pick, or it failed.
        Uri uri = mSettingsHelper.onActivityResult(this, requestCode, resultCode, data);
        if(uri == null){
            Log.w(LOG_TAG, "SettingsHelper didn't return any URI in onActivityResult - no action taken");
            return;
        }

        //grab the photo type from the lowest bits of the request code
        requestCode &= 0x000F;
        //and compare it against known values
        switch(requestCode){
            case 1:
                loadAvatar(uri);
                break;
            case 2:
                loadBackground(uri, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The binder is null until onServiceConnected has run, so the first resume usually skips
        // this refresh.
        if(mCheckInsSyncServiceBinder != null) {
            mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
        }

        Drawable drawable = tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationIcon(drawable);
        // The keyboard is hidden before going back so it does not stay open over the previous
        // screen.
        toolbar.setNavigationOnClickListener((View v) -> {
            KeyboardUtils.hideSoftKeyboard(v);
            onBackPressed();
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both writes go into the bundle that onCreate passes to loadFromBundle and to the first
        // retriever source, so a recreated screen picks up the same profile.
        mSettingsHelper.saveToBundle(outState);
        mUserProfileRetriever.saveTo(outState, EXTRA_USER_PROFILE_TO_EDIT, SAVED_INSTANCE_USES_DEFAULT_PROFILE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listeners are detached before the helper is set to null, so option callbacks stop
        // reaching this activity.
        setOnOptionValueChangeListenerToFragments(null);
        unbindService(mServiceConnection);
        //attempt to store the profile
        mUserProfileRetriever.trySaveProfile(this);

        // Setting the helper to null lets the pending API callback and onActivityResult see that
        // the screen is gone.
        mSettingsHelper = null;
    }

    /**
     * Extracts the view width - or, if the width is 0, tries to estimate it by calculating the view's size
     * @param view The view.
     * @return The calculated view width.
     */
    private int extractViewWidth(View view){
        // Measured width is 0 before the first layout pass, which is the usual case when
        // onRetrieved runs early.
        int viewWidth = view.getMeasuredWidth();
        if(viewWidth < 1){
            //try to extract the width directly from the layout parameters of the view
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative, so they fail this test and lead to the
            // measure below.
            if(layoutParams.width > 0){
                viewWidth = layoutParams.width;
            }else{
                //measure *only* the view and nothing else
                DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;
                int heightPixels = displayMetrics.heightPixels;

                // Measures the view at most the screen size. For example, on a 1080 x 1920 screen
                // a view that still measures 0 falls back to 1080.
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(widthPixels, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(heightPixels, View.MeasureSpec.AT_MOST)
                );

                viewWidth = view.getMeasuredWidth();
                //last but not least
                //if all other methods fail, just take the screen width
                if(viewWidth < 1){
                    viewWidth = widthPixels;
                }
            }
        }

        return viewWidth;
    }

    private void loadAvatar(Uri avatarUri){
        if(avatarUri != null){
            // Avatar loads use high priority, so they come ahead of the background load.
            PicassoHttps.getInstance().load(avatarUri)
                    .priority(Picasso.Priority.HIGH)
                    .into(mUserAvatarImageViewTarget);
        }
    }

    private void loadBackground(Uri backgroundUri, boolean blur){
        if(backgroundUri != null){
            RequestCreator requestCreator = PicassoHttps.getInstance().load(backgroundUri);
            // Blur is optional, but both callers in this class pass false.
            if(blur){
                requestCreator.transform(new BlurTransformation(getApplicationContext()));
            }
            requestCreator.into(mUserBackgroundImageViewTarget);
        }
    }

    /**
     * Build all fragments from the helper
     */
    protected void build() {
        // Adds the email, birthday and gender rows to the personal fragment, and the
        // save-to-gallery row to the advanced fragment. Each part is skipped if its fragment is
        // absent. This needs a profile in the helper first.
        final SettingsFragment personalSetting= (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_personal);
        if (personalSetting != null) {
            mSettingsHelper.addEmail(personalSetting);
            mSettingsHelper.addBirthDay(personalSetting);
            mSettingsHelper.addGender(personalSetting);
        }
        final SettingsFragment advanced = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_advanced);
        if (advanced != null) {
            mSettingsHelper.addSaveToPhotoGallery(advanced);
        }
    }

    private void setOnOptionValueChangeListenerToFragmentWithId(int optionFragmentId, OptionsFragment.OnOptionValueChangeListener listener){
        // A missing fragment is skipped, so layouts without one of the three fragments still work.
        OptionsFragment optionsFragment = (OptionsFragment)getSupportFragmentManager().findFragmentById(optionFragmentId);
        if(optionsFragment != null){
            optionsFragment.setOnOptionValueChangeListener(listener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener){
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_personal, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_units, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_advanced, listener);
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        // The helper stores the change first. The units case then only compares the old and new
        // values.
        mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);

        switch(optionId){
            case SettingsHelper.OPTION_UNITS:
                // A value of 0 means imperial; null or any other number means metric. For example,
                // 0 to 1 changes the system, while 1 to 2 stays metric and does nothing.
                UnitsType fromUnitsType = (from != null && ((Number) from).intValue() == 0) ? UnitsType.IMPERIAL : UnitsType.METRIC;
                UnitsType toUnitsType = (to != null && ((Number) to).intValue() == 0) ? UnitsType.IMPERIAL : UnitsType.METRIC;
                if(fromUnitsType != toUnitsType){
                    rebuildUnits();
                }
                break;
        }
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri) {
        //returns whether the settings helper handled the URI
        return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri);
    }

    private void onUserAvatarClick(){
        CharSequence title = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar);
        // Photo type 1 is what onActivityResult reads back from the low request-code bits to load
        // the avatar.
        mSettingsHelper.showTakePhotoDialog(this, title, 1);
    }

    private void onUserBackgroundChangeClick(){
        CharSequence title = getText(R.string.activity_settings_dialog_take_photo_title_add_background);
        // Photo type 2 sends the picked picture to loadBackground.
        mSettingsHelper.showTakePhotoDialog(this, title, 2);
    }

    private void rebuildUnits() {
        final SettingsFragment personalSetting= (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_personal);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        //before we do anything - is the activity already finishing
        if(ContextUtils.isGoneOrFinishing(this)){
            return;
        }

        ImageView userAvatarImageView = findViewById(R.id.image_view_user_details_avatar);
        ImageView userBackgroundImageView = findViewById(R.id.image_view_user_details_background);
        EditText fullNameEditText = findViewById(R.id.edit_text_user_full_name);
        EditText quoteEditText = findViewById(R.id.edit_text_user_quote);

        // Only the first profile seeds the helper and binds the text fields. A later retrieval,
        // such as after a sub-settings result, keeps the helper's profile and only reloads the
        // images.
        if(mSettingsHelper.getUserProfile() == null){
            mSettingsHelper.setUserProfile(userProfile);
            mSettingsHelper.setUserFullNameEditText(fullNameEditText);
            mSettingsHelper.setUserQuoteEditText(quoteEditText);
        }

        int avatarViewWidth = extractViewWidth(userAvatarImageView);
        int backgroundViewWidth = extractViewWidth(userBackgroundImageView);
        // Image URIs are sized to the views' widths, as worked out by extractViewWidth.
        Uri pictureUri = userProfile.getPictureUri(avatarViewWidth);
        //the background is requested at half the view width
        backgroundViewWidth = Math.round(backgroundViewWidth / 2f);
        Uri backgroundUri = userProfile.getBackgroundUri(backgroundViewWidth);

        loadAvatar(pictureUri);
        loadBackground(backgroundUri, false);
    }
}
