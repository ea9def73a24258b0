/*
 * Acts as the app's main screen, a three-page pager with custom tabs, a bottom bar for workout
 * plans and settings, and a banner and interstitial ads. onCreate reads preferences and the
 * default session, may send the user to authentication, schedules onboarding on first launch,
 * counts app opens, sets up the ad helpers and then asks for the user profile. onRetrieved
 * receives that profile, builds the pager, tabs and bottom bar, and runs the starter-kit,
 * newsletter and overlay steps. onResume registers this as a premium observer and onPause removes
 * it, so update() only runs in between. A finished heart-rate measurement goes through the rate
 * dialog, an interstitial or straight processing.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.AdPaymentHelper;
import com.tellalio.android.argus.ads.AdsContainer;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.HeartRateMeasurementController;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.heartrate_setup.IHRWelcomeScreenActivity;
import com.tellalio.android.argus.insights.InsightsStatisticsFragment;
import com.tellalio.android.argus.main_menu.ads.InterstitatialAdFactory;
import com.tellalio.android.argus.main_menu.ads.InterstitialAdController;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.premium.LastChanceCounterActivity;
import com.tellalio.android.argus.rate.RateUsController;
import com.tellalio.android.argus.rate.TechnicalSupportPresenter;
import com.tellalio.android.argus.settings.ProfileSettingsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.IntentConstants;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.widgets.NavigationItem;
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;
import com.tellalio.android.instantheartrate.InstantHeartRateParameters;
import com.tellalio.android.instantheartrate.OnHeartMeasurementCompleteListener;
import com.tellalio.android.instantheartrate.activity.HealthlineNewsletter;
import com.tellalio.android.instantheartrate.utils.ShowPremiumStarterScreenHelper;
import com.tellalio.android.instantheartrate.utils.Utils;
import com.facebook.appevents.AppEventsLogger;

import hell.views.Checkable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for page changes, time-span range changes, measurement completion,
 * premium status updates, technical support (getActivity) and profile retrieval (onRetrieved).
 */
public class MainActivity extends BaseCommonActivity implements ViewPager.OnPageChangeListener, OnTimeSpanRangeChangedListener, OnHeartMeasurementCompleteListener, PremiumStatusHandler.PremiumWatcher, TechnicalSupportPresenter.Screen, UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Names the preferences file that holds the app-open counter, kept apart from the
     * "IHR_Preferences" file held in prefs.
     */
    private static final String SHARED_PREFERENCES_NAME = "PremiumPurchaseActivity";
    /**
     * Key of the app-open count: updateAppOpenedCount raises it by one, onResume compares it with
     * getNumberOfAppOpens(), and resetAppOpenedCount sets it back to 0 once the last-chance check
     * fires.
     */
    private static final String APP_OPENED = "appOpened";
    private static final String ISPREMIUM = "isPremium";
    public static final String INTENT_PARAM_ACTIVE_TAB_KEY = "active tab";
    public static final String INTENT_PARAM_ACTIVE_TAB_VALUE_NEWS_FEED = "news feed";
    public static final String INTENT_PARAM_ACTIVE_TAB_VALUE_MY_ACTIVITY = "my activity";
    public static final String INTENT_PARAM_ACTIVE_TAB_VALUE_DISCOVER = "discover";
    public static final String INTENT_PARAM_ACTIVE_DRAWER_KEY = "active drawer";
    public static final String INTENT_PARAM_ACTIVE_DRAWER_VALUE_NOTIFICATIONS = "notifications";
    /**
     * Together with PREF_PROGRAM_DIALOG, read in onCreate and setupNonAuthenticatedUser to decide
     * whether authentication opens in onboarding mode.
     */
    public static final String PREF_SELECTED_PROGRAM = "mSelectedProgram";
    public static final String PREF_PROGRAM_DIALOG = "mProgramDialog";
    /**
     * onResume shows the last-chance screen only while this preference is true.
     */
    public static final String PREF_PREMIUM_KIT = "PREMIUM_KIT";
    /**
     * Intent extra whose value handleIntent compares, ignoring case, with ARGUS to decide whether
     * to show the "all set" dialog.
     */
    private static String HANDLED_FROM = "handledFrom";
    private static String ARGUS = "Argus";
    private static String FROM_SETUPS = "fromSetUpScreen";
    /**
     * Preference set to true on the first launch reported by InstantHeartRateParameters; its
     * stored value fills the firstLaunch field on each onCreate.
     */
    private static String ONLAUNCH = "ON_LAUNCH";
    private static String FROM_FB_GPLUS = "FromFBGPlus";
    private static String ACCOUNT_CREATION_METHOD = "AccountCreationMethod";
    private static String ENROLLED_HEALTH_LINE = "EnrolledHealthLine";
    private static String HEALTHLINE_EMAIL_SIGNUP_COMPLETE = "HealthLine_email_signUp_Complete";
    private static String EMAIL_KEY = "email";
    private static String DEFAULT_CHECKBOX_KEY = "defaultCheckbox";
    private static String HEALTHLINE_TEXT_FROM_AZB_KEY = "healthLineTextFromAZB";
    private static String ACCOUNT_CREATION_METHOD_KEY = "accountCreationMethod";
    private static String MEASURE_ICON = "measureicon";
    private static String INSIGHTS_ICON = "insightsicon";
    private static String MEALPLAN_ICON = "mealplans";
    private static String SHOWOVERLAY = "ShowOverlay";
    private static final int RESULT_CODE_SUBSCRIPTION = 1002;
    /**
     * Milliseconds to wait after a measurement before the rate-us dialog may be shown.
     */
    private static final int DELAY = 2000;
    public static String referrerValue = "";
    /**
     * Static flag: while true, app opens are counted and the last-chance check may run even
     * without a session; onResume clears it once that check fires.
     */
    public static boolean isRemindMeClick = false;
    private AdPaymentHelper helper;
    /**
     * Set by refreshBannerSpacing: true only for the free version, a non-premium user and a
     * present monitor banner config.
     */
    public boolean showPager = false;
    /**
     * Set only in setupNonAuthenticatedUser and passed to showStarterKit so that helper knows
     * authentication was launched in this onCreate.
     */
    boolean authenticationStarted = false;
    private boolean isPremium = false;
    @BindView(R.id.toolbar_tab_view)
    protected TabLayout tabLayout;
    private LinearLayout settingsView;
    private LinearLayout workoutView;
    private TextView settingsText;
    private TextView workoutTabText;
    /**
     * Holds the stored ONLAUNCH preference, not the "no saved state" check, which onCreate keeps
     * in a local variable of the same name.
     */
    private boolean firstLaunch = false;
    private SharedPreferences prefs;
    private MainScreenViewPager mainPageFragmentAdapter;
    private SharedPreferences appCountPreferences;
    /**
     * A result with this code, or with 1001, finishes this activity in onActivityResult, whatever
     * the request code.
     */
    private int RESULT_CODE = 1005;
    private UserProfile mUserProfile;
    private boolean showEnrollmentToggle;
    /**
     * Remainder computed in onResume between the app-open count and the threshold; stays -1 until
     * that branch runs.
     */
    private int countValue = -1;
    private String healthlinetextfromAZB;
    private boolean defaultCheckBox;
    private boolean isFromFbGPlus = false;
    private String accountCreationMethod;
    /**
     * Read from "mActivateAccount"; when true onCreate sends the user to authentication even with
     * a saved state or a session, and without the skip option.
     */
    private boolean activateAccount;
    public static void startWithCamera(Context context) {
    }
    /**
     * Page to open first, taken from the VIEW_PAGER_CURRENT_ITEM extra; 0 when the extra is
     * absent.
     */
    private int viewPagerCurrentItem = 0;
    /**
     * Filled from the SHOWOVERLAY extra in onRetrieved; when true PostPremiumActivity is opened.
     */
    private boolean showOverlayView = false;
    private InterstitialAdController mInterstitialAdController;
    /**
     * Null until update() or onRetrieved builds it; while null, the three time-span methods return
     * false or do nothing.
     */
    private OnTimeSpanRangeChangedListener mTimeSpanRangeChangedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // True only on a fresh start; on a restore from saved state, authentication is triggered
        // only by activateAccount.
        boolean firstLaunch = false;
        if (savedInstanceState == null)
            firstLaunch = true;

        Session session = SessionController.getDefaultSession();
        prefs = getSharedPreferences("IHR_Preferences", android.content.Context.MODE_PRIVATE);
        appCountPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.firstLaunch = prefs.getBoolean(ONLAUNCH, false);

        boolean selectedProgram = prefs.getBoolean(PREF_SELECTED_PROGRAM, false);
        activateAccount = prefs.getBoolean("mActivateAccount", false);

        // Example: fresh start with no session, or activateAccount true, leads to authentication;
        // a restore with a session and activateAccount false skips it. The layout is still set up
        // afterward either way.
        if ((firstLaunch && session == null) || activateAccount) {
            setupNonAuthenticatedUser(selectedProgram);
        }



        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // getExtras() is null when the intent carries no extras, so the page index stays 0.
        Bundle params = getIntent().getExtras();
        if (params != null) {
            if (params.containsKey(IntentConstants.VIEW_PAGER_CURRENT_ITEM))
                viewPagerCurrentItem = params.getInt(IntentConstants.VIEW_PAGER_CURRENT_ITEM);
        }


        InstantHeartRateParameters instantHeartRateParameters = new InstantHeartRateParameters(getApplicationContext());
        //Initialization of startup activity
        if (instantHeartRateParameters.isFirstLaunch()) {
            prefs.edit().putBoolean(ONLAUNCH, true).apply();

            // Created on the main thread here, so the onboarding start runs on the main looper 500
            // ms later; a non-null AZB flow picks the onboarding screens, otherwise the welcome
            // screen opens.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                ArrayList<String> flow = AZB.getOnBoardingFlow();
                if (flow != null) {
                    Utils.startOnBoardingActivity(flow, MainActivity.this);
                } else {
                    Intent onboardingActivity = new Intent(MainActivity.this, IHRWelcomeScreenActivity.class);
                    startActivity(onboardingActivity);
                }
            }, 500);
        }

         /*Counts app opens used to decide when to show the last chance screen */
        if (isRemindMeClick || session != null) {
            updateAppOpenedCount();
        }

        // May be null; then both showStarterKit calls, in update() and onRetrieved, are skipped.
        premiumLastChance = AZB.getPremiumLastChanceOverride();
        // Newsletter settings are read only with a session; without one, showEnrollmentToggle
        // stays false and both newsletter branches in onRetrieved are skipped.
        if (session != null) {
            displayHealthlineNewsletterView();
        }



        AdsContainer adsContainer = findViewById(R.id.my_ads_container);
        // The helper must exist before retrieveProfile, because onRetrieved calls setupAds and
        // onPageSelected calls helper.changePage; onDestroy and onActivityResult also use it
        // without a null check.
        helper = new AdPaymentHelper(adsContainer, this);
        helper.initialize();
        initializeInterstitialAd();

        // The pager, tabs and bottom-bar views are built only in onRetrieved through initFields,
        // which needs the ads helper and the settings above; the profile may come at once.
        // Until a profile arrives those fields stay null, which is why onResume and others
        // null-check them.
        retrieveProfile();
    }

    /**
     * Reads the minimum minutes between interstitials from resources and builds a controller
     * through the factory with the ad unit id and its own preference name. update() calls this
     * again, so each premium change replaces the controller.
     */
    private void initializeInterstitialAd() {
        int showDelay = getResources().getInteger(R.integer.interstitial_show_delay_in_minutes);
        mInterstitialAdController = InterstitatialAdFactory.newInstance(
                this, R.string.ad_interstitial_id_ihr, "HEARTRATE_INTERSTITIAL_PREFERENCE", showDelay);
    }

    /**
     * Asks for the current profile with this as listener; the result arrives in onRetrieved, which
     * may come right away or later.
     */
    private void retrieveProfile() {
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        userProfileRetriever.retrieveCurrentProfile();
    }

    /**
     * Picks the authentication mode. Because && binds tighter than ||, onboarding mode is used
     * when the intent came from the setup screen, or when a program is selected and the program
     * dialog flag is false. Example: not from setup, selectedProgram true, dialog flag false gives
     * onboarding mode; selectedProgram false gives the plain mode, which drops ALLOW_SKIP and
     * NO_ANIMATION when activateAccount is true.
     */
    private void setupNonAuthenticatedUser(boolean selectedProgram) {
        authenticationStarted = true;
        boolean fromSetupScreen = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            fromSetupScreen = bundle.getBoolean(FROM_SETUPS);
        boolean showProgramDialog = prefs.getBoolean(PREF_PROGRAM_DIALOG, false);
        if (!(fromSetupScreen || selectedProgram && !showProgramDialog)) {
            if (activateAccount)
                AuthenticationActivity.start(this, AuthenticationActivity.Params.NEW_TASK);
            else
                AuthenticationActivity.start(this, AuthenticationActivity.Params.NEW_TASK, AuthenticationActivity.Params.ALLOW_SKIP, AuthenticationActivity.Params.NO_ANIMATION);
        } else {
            AuthenticationActivity.start(this, AuthenticationActivity.Params.NEW_TASK, AuthenticationActivity.Params.ALLOW_SKIP, AuthenticationActivity.Params.NO_ANIMATION, AuthenticationActivity.Params.ON_BOARDING);
        }
    }

    /**
     * Inflates one custom view for each of the three tabs and attaches it to the tab at that
     * position. The tabs exist only after tabLayout.setupWithViewPager, so this must run after it;
     * a missing tab is skipped. Only tab one starts marked active in white.
     */
    private void setupTabIcons() {
        View tabOnetv = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne = tabOnetv.findViewById(R.id.action_tabs);
        tabOne.setText(getString(R.string.activity_main_first_tab));
        tabOne.setIcon(MEASURE_ICON);
        if (tabLayout.getTabAt(0) != null)
            tabLayout.getTabAt(0).setCustomView(tabOnetv);
        tabOne.setActive(true, ContextCompat.getColor(this, R.color.white));
        // Tapping the custom view moves the pager, which then fires onPageSelected and the tab
        // listener.
        tabOne.setOnClickListener(v -> viewPager.setCurrentItem(0));

        View tabTwotv = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo = tabTwotv.findViewById(R.id.action_tabs);
        tabTwo.setText(getString(R.string.activity_main_second_tab));
        tabTwo.setIcon(INSIGHTS_ICON);
        if (tabLayout.getTabAt(1) != null)
            tabLayout.getTabAt(1).setCustomView(tabTwotv);
        tabTwo.setOnClickListener(v -> viewPager.setCurrentItem(1));

        View tabThreetv = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree = tabThreetv.findViewById(R.id.action_tabs);
        tabThree.setText(getString(R.string.activity_main_third_tab));
        tabThree.setIcon(MEALPLAN_ICON);
        tabThree.setOnClickListener(v -> viewPager.setCurrentItem(2));




        if (tabLayout.getTabAt(2) != null)
            tabLayout.getTabAt(2).setCustomView(tabThreetv);
    }


    /**
     * Builds the adapter with the meal plan and start page and registers this activity for page
     * changes, so onPageSelected can reach the heart-rate fragment and the ads helper.
     */
    private void setupViewPager(ViewPager viewPager, String selectedMealPlan, int setCurrentPage) {
        mainPageFragmentAdapter = new MainScreenViewPager(getSupportFragmentManager(), selectedMealPlan, MainActivity.this, setCurrentPage);
        viewPager.setAdapter(mainPageFragmentAdapter);
        viewPager.addOnPageChangeListener(MainActivity.this);
    }

    /**
     * These bottom-bar and tab views stay null until initFields and setupTabIcons run after the
     * profile arrives.
     */
    private CenteredCustomFontView settingsImageButton;
    private CenteredCustomFontView workoutPlan;


    private NavigationItem tabOne;
    private NavigationItem tabTwo;
    private NavigationItem tabThree;
    /**
     * Bound by ButterKnife in onCreate, so it exists even before a profile has arrived.
     */
    @BindView(R.id.activity_main_view_pager)
    public ViewPager viewPager;



    /**
     * Only stores values from the Healthline config map, shows nothing; missing keys leave the
     * toggle and checkbox false and the title null. Values are cast directly, so the map must hold
     * a nested map and booleans for these keys.
     */
    private void displayHealthlineNewsletterView() {
        HashMap<String, Object> HealthlineArticles = AZB.getHealthlineArticles();
        if (HealthlineArticles != null) {
            if (HealthlineArticles.containsKey(AZB.KEY_HEALTHLINE_ARTICLES)) {
                HashMap<String, Object> jsonObject = (HashMap<String, Object>) HealthlineArticles.get(AZB.KEY_HEALTHLINE_ARTICLES);
                if (jsonObject.containsKey("show_enrollment_toggle")) {
                    showEnrollmentToggle = (boolean) jsonObject.get("show_enrollment_toggle");
                }
                if (jsonObject.containsKey("title")) {
                    healthlinetextfromAZB = jsonObject.get("title").toString();
                }
                if (jsonObject.containsKey("default")) {
                    defaultCheckBox = (boolean) jsonObject.get("default");
                }
            }
        }
    }

    /**
     * Rebuilt on each premium update and on profile retrieval; the listener built for the
     * full-version product id receives all three time-span calls.
     */
    private void setTimeSpanRangeChangedListener() {
        mTimeSpanRangeChangedListener = TimeSpanChangeListenerFactory.promptingUpgradeTo("com.tellalio.instantheartrate.full").create(getResources());
    }

    /**
     * Passes the premium flag to the last-chance screen as the ISPREMIUM extra; onResume calls it
     * only for non-premium users.
     */
    private void showLastChanceScreen(boolean isPremium) {
        Intent intent = new Intent(this, LastChanceCounterActivity.class);
        intent.putExtra(ISPREMIUM, isPremium);
        startActivity(intent);
    }

    /**
     * apply() writes asynchronously; the in-memory value reads 0 at once.
     */
    private void resetAppOpenedCount() {
        SharedPreferences.Editor editor = appCountPreferences.edit();
        editor.putInt(APP_OPENED, 0);
        editor.apply();
    }

    /**
     * Read, add one, write back: a stored 3 becomes 4. A missing key counts as 0, so the first
     * counted open stores 1.
     */
    private void updateAppOpenedCount() {
        int appOpenCount = appCountPreferences.getInt(APP_OPENED, 0);
        appOpenCount = appOpenCount + 1;
        SharedPreferences.Editor editor = appCountPreferences.edit();
        editor.putInt(APP_OPENED, appOpenCount);
        editor.apply();
    }

    private HashMap<String, Object> premiumLastChance;

    /**
     * The helper is always created in onCreate; the adapter is null if no profile ever arrived, so
     * only it is null-checked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.onDestroy();
        if (null != mInterstitialAdController)
            mInterstitialAdController.onDestroy();
        if (mainPageFragmentAdapter != null)
            mainPageFragmentAdapter.destroy();
    }


    @Override
    protected void onPause() {
        // Paired with addPremiumObserver in onResume, so premium updates only reach this activity
        // while it is resumed.
        PremiumStatusHandler.removePremiumObserver(this);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs handleIntent only for intents delivered to an existing instance; onCreate does not
        // call it.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra(HANDLED_FROM)) {
            String handledFromScreen = intent.getExtras().getString(HANDLED_FROM);
            if (handledFromScreen.equalsIgnoreCase(ARGUS)) {
                showDialog();
            }
        }
    }

    /**
     * Re-highlights the tab of the current page and greys the bottom bar, which workoutplanClick
     * or settingClick had turned white, then runs the last-chance check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PremiumStatusHandler.addPremiumObserver(this);

        if (viewPager.getCurrentItem() == 0) {
            if (tabOne != null)
                tabOne.setActive(true, ContextCompat.getColor(this, R.color.white));
        } else if (viewPager.getCurrentItem() == 1) {
            if (tabTwo != null)
                tabTwo.setActive(true, ContextCompat.getColor(this, R.color.white));
        } else if (viewPager.getCurrentItem() == 2) {
            if (tabThree != null)
                tabThree.setActive(true, ContextCompat.getColor(MainActivity.this, R.color.white));

        }
        if (workoutPlan != null && workoutTabText != null) {
            workoutPlan.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
            workoutTabText.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        }
        if (settingsImageButton != null && settingsText != null) {
            settingsImageButton.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
            settingsText.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        }
        appOpenedCount = appCountPreferences.getInt(APP_OPENED, 0);
        boolean premiumKit = prefs.getBoolean(PREF_PREMIUM_KIT, false);
        // With N from getNumberOfAppOpens() and count C, both above 1: if C > N the remainder is C
        // % N, else N % C. Example N = 3: C = 6 gives 0 and fires, C = 3 equals N and fires, C = 4
        // gives 1 and C = 2 gives 1, both skipped.
        if (getNumberOfAppOpens() > 1 && appOpenedCount > 1) {
            if (appOpenedCount > getNumberOfAppOpens())
                countValue = appOpenedCount % getNumberOfAppOpens();
            else
                countValue = getNumberOfAppOpens() % appOpenedCount;

            Session session = SessionController.getDefaultSession();
            // Firing also needs a session or isRemindMeClick, plus the premium-kit preference. The
            // count is reset even when the user is premium and no screen opens.
            if ((countValue == 0 || appOpenedCount == getNumberOfAppOpens()) && ((isRemindMeClick || session != null) && premiumKit)) {
                isRemindMeClick = false;
                isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus());
                if (!isPremium)
                    showLastChanceScreen(isPremium);

                resetAppOpenedCount();
            }
        }
    }

    private int appOpenedCount;

    /**
     * From API 24 on, super is skipped, so neither the activity nor its fragments write state into
     * outState; below that, the default saving runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            super.onSaveInstanceState(outState);
    }

    /**
     * Needs mUserProfile, because the pager adapter is built from its selected meal plan. The tab
     * listener keeps the pager position and the tab highlight in step: a selected tab turns white
     * and an unselected one turns the normal bottom-bar colour.
     */
    private void initFields() {
        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);
        setupViewPagerAdapter(mUserProfile.selectedMealPlan);
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());
                        if (tab.getCustomView() != null) {
                            NavigationItem tabText = (NavigationItem) tab.getCustomView().findViewById(R.id.action_tabs);
                            tabText.setActive(true, ContextCompat.getColor(MainActivity.this, R.color.white));
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        if (tab.getCustomView() != null) {
                            NavigationItem tabText = (NavigationItem) tab.getCustomView().findViewById(R.id.action_tabs);
                            tabText.setActive(false, ContextCompat.getColor(MainActivity.this, R.color.bottom_bar_normal_icon_color));
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                }
        );

        // Both the container and the icon open settings, so a tap anywhere in the item works.
        settingsView = findViewById(R.id.settingsView);
        settingsImageButton = findViewById(R.id.action_settings);
        settingsText = findViewById(R.id.settingsText);
        settingsView.setOnClickListener(v -> settingClick());
        settingsImageButton.setOnClickListener(view -> settingClick());

        workoutView = findViewById(R.id.workoutView);
        workoutPlan = findViewById(R.id.action_wp);
        workoutTabText = findViewById(R.id.workoutTabText);
        workoutView.setOnClickListener(view -> workoutplanClick());
        workoutPlan.setOnClickListener(view -> workoutplanClick());
        workoutPlan.setVisibility(View.VISIBLE);

        Toolbar toolbarMain = findViewById(R.id.toolbar_main);
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbarMain);
    }

    /**
     * Marks the workout item white and all three tabs inactive, then opens the workout plan;
     * onResume greys the item again on return. The tab fields are set in setupTabIcons before this
     * listener is attached, so they are not null here.
     */
    private void workoutplanClick() {
        workoutPlan.setTextColor(ContextCompat.getColor(this, R.color.white));
        workoutTabText.setTextColor(ContextCompat.getColor(this, R.color.white));
        tabOne.setActive(false, ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        tabTwo.setActive(false, ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        tabThree.setActive(false, ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        Intent intent = new Intent(this, WorkoutPlanActivity.class);
        startActivity(intent);
    }

    /**
     * Same highlighting as workoutplanClick. Without a session the user goes to authentication
     * with the skip option; otherwise profile settings open in a new task.
     */
    private void settingClick() {
        settingsImageButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        settingsText.setTextColor(ContextCompat.getColor(this, R.color.white));
        workoutPlan.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        workoutTabText.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        tabOne.setActive(false, ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        tabTwo.setActive(false, ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        tabThree.setActive(false, ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        Session session = SessionController.getDefaultSession();
        if (session == null) {
            AuthenticationActivity.start(this, AuthenticationActivity.Params.ALLOW_SKIP, AuthenticationActivity.Params.NEW_TASK);
        } else {
            Intent intent = new Intent(this, ProfileSettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        notifyInstantHeartRateFragment(position);
        helper.changePage(position);
    }

    public boolean hasBannerAd() {
        return PaidFeaturesPolicyProvider.from(this).shouldShowAds();
    }

    /**
     * Finds the heart-rate fragment among attached fragments and tells it whether the selected
     * page's item is that same instance (navigated to) or not (navigated away). Page 0 also forces
     * a relayout of its main view group. The bottom bar is greyed only when a heart-rate fragment
     * is found.
     */
    private void notifyInstantHeartRateFragment(int position) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment fragment = mainPageFragmentAdapter.getItem(position);
        if (fragment != null) {
            InstantHeartRateFragment instantHeartRateFragment = findInstantHeartRateFragment(fragments);
            if (instantHeartRateFragment != null) {
                if (instantHeartRateFragment == fragment) {
                    instantHeartRateFragment.onNavigatedTo();
                } else {
                    instantHeartRateFragment.onNavigatedAway();
                }
                if (position == 0) {
                    instantHeartRateFragment.mainViewGroup.requestLayout();
                }
                if (workoutPlan != null)
                    workoutPlan.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
                if (workoutTabText != null)
                    workoutTabText.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
                if (settingsImageButton != null)
                    settingsImageButton.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
                if (settingsText != null)
                    settingsText.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
            }
        }
    }

    @Nullable
    private InstantHeartRateFragment findInstantHeartRateFragment(List<Fragment> fragments) {
        InstantHeartRateFragment instantHeartRateFragment = null;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof InstantHeartRateFragment) {
                    instantHeartRateFragment = (InstantHeartRateFragment) fragment;
                    break;
                }
            }
        }
        return instantHeartRateFragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The ads helper gets every result first. Result codes 101, 103 and 105 make the page-0
     * heart-rate fragment show hydration details, step details or the AZB alert message, whatever
     * the request code was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helper.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE) {
            finish();
        }
        if (resultCode == 1001) {
            finish();
        }

        if (viewPager != null) {
            Fragment fragment = ((MainScreenViewPager) viewPager.getAdapter()).getItem(0);
            if (resultCode == 101 && fragment != null && fragment instanceof InstantHeartRateFragment) {
                ((InstantHeartRateFragment) fragment).mainViewGroup.showHydrationDetails();
            }

            if (resultCode == 103 && fragment != null && fragment instanceof InstantHeartRateFragment) {
                ((InstantHeartRateFragment) fragment).mainViewGroup.showStepsDetails();
            }

            if (resultCode == 105 && fragment != null && fragment instanceof InstantHeartRateFragment) {
                ((InstantHeartRateFragment) fragment).mainViewGroup.showAZBAlterMsg();

            }
        }

    }

    /**
     * Returns false while no listener is built, so the range is not changed before a profile or
     * premium update arrives.
     */
    @Override
    public boolean shouldChangeTimeSpanRangeController(Activity activity, InsightsStatisticsFragment sourceFragment, @Nullable TimeSpanRangeController previousTimeSpanRangeController) {
        return mTimeSpanRangeChangedListener != null ? mTimeSpanRangeChangedListener.shouldChangeTimeSpanRangeController(activity, sourceFragment, previousTimeSpanRangeController) : false;
    }

    @Override
    public void onChangeTimeSpanRangeController(Activity activity, InsightsStatisticsFragment sourceFragment, @Nullable TimeSpanRangeController previousTimeSpanRangeController) {
        if (mTimeSpanRangeChangedListener != null) {
            mTimeSpanRangeChangedListener.onChangeTimeSpanRangeController(activity, sourceFragment, previousTimeSpanRangeController);
        }
    }

    @Override
    public void setupTimeSpanRangeViewForController(Activity activity, InsightsStatisticsFragment sourceFragment, @Nullable TimeSpanRangeController currentTimeSpanRangeController, Checkable view) {
        if (mTimeSpanRangeChangedListener != null) {
            mTimeSpanRangeChangedListener.setupTimeSpanRangeViewForController(activity, sourceFragment, currentTimeSpanRangeController, view);
        }
    }

    /**
     * Decides in order: if the rate dialog is due, the rater path handles the measurement and may
     * show the dialog DELAY ms later; else if an interstitial is due, the ad is shown and the
     * plain handling runs through showInterstitialAnd; otherwise the plain handling runs at once.
     */
    @Override
    public void onMeasurementComplete(InstantHeartRateFragment instantHeartRateFragment, int heartRate) {

        Runnable processResultRunnableRater = () -> {
            // A non-null rater config picks the config-driven RateUsController constructor and
            // dialog; null falls back to the default ones.
            HashMap<String, Object> rater = AZB.getTwoStepRater();
            // The measurement may complete while the activity is closing. Both runnables, and the
            // delayed rate dialog, return early then, so no controller or dialog is started on a
            // finishing activity.
            if (!ContextUtils.isNotFinishing(MainActivity.this)) {
                return;
            }

            HeartRateMeasurementController heartRateMeasurementController = new HeartRateMeasurementController(this, null, instantHeartRateFragment.hb);
            // Called by the controller after handling; showRater decides whether the delayed rate
            // dialog is scheduled at all.
            heartRateMeasurementController.completeListener = (showRater, checkIn) -> {
                if (showRater) {
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        if (!ContextUtils.isNotFinishing(MainActivity.this)) {
                            return;
                        }
                        RateUsController rateUsController;
                        if (rater != null) {
                            rateUsController = new RateUsController(this, rater);
                        } else {
                            rateUsController = new RateUsController(this);
                        }

                        // Checked again after the delay, even though the same check chose this
                        // path in the first place.
                        if (rateUsController.shouldShowRateUsDialog()) {
                            if (rater != null) {
                                rateUsController.showRateUsDialog(this, rater);
                            } else {
                                rateUsController.showRateUsDialog(this);
                            }
                        }
                    }, DELAY);
                }
            };
            // The extra true argument is what the rater path passes, unlike the plain path below.
            heartRateMeasurementController.handleHeartRateMeasurement(heartRate, true);
        };
        Runnable processResultRunnable = () -> {
            if (!ContextUtils.isNotFinishing(MainActivity.this)) {
                return;
            }
            HeartRateMeasurementController heartRateMeasurementController = new HeartRateMeasurementController(this, null, instantHeartRateFragment.hb);
            heartRateMeasurementController.handleHeartRateMeasurement(heartRate);

        };


        // A fresh controller decides the path; mInterstitialAdController is set in onCreate and
        // replaced in update(), so it is not null here.
        RateUsController rateUsController = new RateUsController(MainActivity.this);
        if (rateUsController.shouldShowRateUsDialog()) {
            processResultRunnableRater.run();
        } else if (mInterstitialAdController.shouldShowInterstitial()) {
            mInterstitialAdController.showInterstitialAnd(processResultRunnable);
        } else {
            processResultRunnable.run();
        }
    }

    /**
     * A null status skips the premium recompute and the starter kit, but banner spacing, the
     * time-span listener and the interstitial controller are still refreshed.
     */
    @Override
    public void update(LooperAwareObservable<PremiumStatus> watchable, PremiumStatus extra) {
        if (extra != null) {
            isPremium = PremiumStatus.isPremium(extra);

            if (mUserProfile != null) {
                // The starter kit runs only once a profile has arrived and the last-chance
                // override config exists.
                if (premiumLastChance != null) {
                    ShowPremiumStarterScreenHelper.showStarterKit(this, firstLaunch, authenticationStarted, premiumLastChance.get("Premium-Last-Chance-Override").toString(), prefs, isPremium);

                }
            }
        }
        refreshBannerSpacing();
        setTimeSpanRangeChangedListener();

        initializeInterstitialAd();
    }


    /**
     * Reads premium status from UserProfile, not from the field, which the local variable shadows.
     * Example: free version, not premium, banner config present gives showPager true; any one
     * failing gives false.
     */
    private void refreshBannerSpacing() {
        boolean showAds = PaidFeaturesPolicyProvider.from(this).isFreeVersion();
        boolean isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus());
        HashMap<String, Object> banner = AZB.getMonitorBannerSet();

        showPager = showAds && !isPremium && (banner != null);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.mUserProfile = userProfile;
        initFields();

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey(FROM_FB_GPLUS))
                isFromFbGPlus = getIntent().getExtras().getBoolean(FROM_FB_GPLUS);
            if (bundle.containsKey(ACCOUNT_CREATION_METHOD))
                accountCreationMethod = getIntent().getExtras().getString(ACCOUNT_CREATION_METHOD);
            if (bundle.containsKey(SHOWOVERLAY)) {
                showOverlayView = bundle.getBoolean(SHOWOVERLAY);
            }
        }

          /* Handles to show the premium program first starter screen screen*/
        isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus());
        if (this.premiumLastChance != null)
            ShowPremiumStarterScreenHelper.showStarterKit(this, firstLaunch, authenticationStarted, premiumLastChance.get("Premium-Last-Chance-Override").toString(), prefs, isPremium);

        /*Logs the Healthline sign-up event if the user already enrolled in the newsletter during sign up*/
        if (!this.isFromFbGPlus && showEnrollmentToggle && userProfile.mHealthlineArticles != null) {
            AppEventsLogger mEventsLogger = AppEventsLogger.newLogger(this);
            Bundle parameter = new Bundle();
            parameter.putString(ACCOUNT_CREATION_METHOD, accountCreationMethod);
            parameter.putString(ENROLLED_HEALTH_LINE, mUserProfile.getHealthlineArticles().toString());
            mEventsLogger.logEvent(HEALTHLINE_EMAIL_SIGNUP_COMPLETE, parameter);
        }

        /*Open Healthline Newsletter Sign up for GPlus and FB users*/
        if (SessionController.getDefaultSession() != null && isFromFbGPlus && userProfile.mHealthlineArticles == null && showEnrollmentToggle) {
            Intent intent = new Intent(this, HealthlineNewsletter.class);
            intent.putExtra(EMAIL_KEY, userProfile.getEmail());
            intent.putExtra(DEFAULT_CHECKBOX_KEY, defaultCheckBox);
            intent.putExtra(HEALTHLINE_TEXT_FROM_AZB_KEY, healthlinetextfromAZB);
            intent.putExtra(ACCOUNT_CREATION_METHOD_KEY, accountCreationMethod);
            startActivity(intent);
        }

        if (showOverlayView) {
            Intent premiumActivity = new Intent(this, PostPremiumActivity.class);
            startActivity(premiumActivity);
        }
        setTimeSpanRangeChangedListener();
        setupAds(userProfile);
    }

    /**
     * The callback recomputes showPager once the helper has applied the profile.
     */
    private void setupAds(UserProfile userProfile) {
        helper.onUserUpdated(userProfile, () -> refreshBannerSpacing());
    }

    /**
     * An offscreen limit of 3 keeps all three pages alive. The adapter must be set before
     * setupWithViewPager, which creates the tabs that setupTabIcons fills.
     */
    private void setupViewPagerAdapter(String selectedMealPlan) {
        viewPager.setOffscreenPageLimit(3);

        setupViewPager(viewPager, selectedMealPlan, viewPagerCurrentItem);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // Page 0 is already current, so only a higher index is selected.
        if (viewPagerCurrentItem > 0) {
            viewPager.setCurrentItem(viewPagerCurrentItem);
        }
        // On the first call initFields has not yet found the bottom-bar views, so their checks
        // skip. For page 2, tabs one and two get the normal colour and tab three gets setActive
        // false with white.
        if (viewPagerCurrentItem == 2) {
            if (workoutPlan != null && workoutTabText != null) {
                workoutPlan.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
                workoutTabText.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
            }
            if (settingsImageButton != null && settingsText != null) {
                settingsImageButton.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
                settingsText.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
            }
            if (tabOne != null)
                tabOne.setActive(false, ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
            if (tabTwo != null)
                tabTwo.setActive(false, ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
            if (tabThree != null)
                tabThree.setActive(false, ContextCompat.getColor(MainActivity.this, R.color.white));
        }
        // Same pattern for page 1: tabs one and three get the normal colour and tab two gets
        // setActive false with white.
        if (viewPagerCurrentItem == 1) {
            if (workoutPlan != null && workoutTabText != null) {
                workoutPlan.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
                workoutTabText.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
            }
            if (settingsImageButton != null && settingsText != null) {
                settingsImageButton.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
                settingsText.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
            }
            if (tabOne != null)
                tabOne.setActive(false, ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
            if (tabTwo != null)
                tabTwo.setActive(false, ContextCompat.getColor(MainActivity.this, R.color.white));
            if (tabThree != null)
                tabThree.setActive(false, ContextCompat.getColor(this, R.color.bottom_bar_normal_icon_color));
        }
    }

    /**
     * Shows the "all set" alert with the health-activity message; handleIntent calls it for
     * intents marked as handled from ARGUS.
     */
    private void showDialog() {
        DialogUtils.showAlertDialog(getString(R.string.tile_all_set), getString(R.string.message_log_health_activity), this);
    }


}
