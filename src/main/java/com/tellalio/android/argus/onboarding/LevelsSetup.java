/*
 * Lets the user pick one of five activity levels from a radio group during onboarding, with a
 * presenter handling checks and the Next tap. onCreate binds the views, gives each radio button a
 * tinted right-side indicator and a two-line styled label, builds the presenter over the
 * "Calories_Weight" preferences, and then checks the button for the saved "calorie_goal_active"
 * level. When the presenter calls back through callNextIntent, the screen either opens the
 * steps-goal screen, or maps the profile's activity level to a display name, logs it and opens
 * DetailedSetup. onPause stores this class name in the same preferences.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;

/**
 * Serves as the View in LevelSetUpContract; the presenter reaches the Next button, back arrow,
 * radio listener and navigation through the overridden methods.
 */
public class LevelsSetup extends BaseOnboardingActivity implements LevelSetUpContract.View {
    @BindView(R.id.radio_button_sedentary)
    protected RadioButton radioSedentary;
    @BindView(R.id.radio_button_lightly_active)
    protected RadioButton radioLightlyActive;
    @BindView(R.id.radio_button_active)
    protected RadioButton radioActive;
    @BindView(R.id.radio_button_very_active)
    protected RadioButton radioVeryActive;
    @BindView(R.id.radio_button_extreme)
    protected RadioButton radioExtreme;

    @BindView(R.id.next)
    protected TextView next;

    @BindView(R.id.nextbtnLayout)
    protected LinearLayout nextbtnLayout;

    @BindView(R.id.radio_group_normal_level)
    protected RadioGroup radioGroupLevel;

    /**
     * Created in onCreate and used only in callNextIntent to log the chosen level.
     */
    private AppEventsLogger mEventsLogger;

    /**
     * Key under which onPause stores this activity's fully qualified class name.
     */
    private static String LAST_ACTIVITY = "lastActivity";
    /**
     * Display name of the checked level, set by updateRadioLevel and sent as the "activitylevel"
     * event parameter; starts as "Sedentary", matching the Sedentary fallback in onCreate.
     */
    private String selectedLevel = "Sedentary";
    private LevelSetUpContract.Presenter presenter;
    /**
     * Null until onCreate runs; read there for the initial level, written in onPause, and shared
     * with the presenter.
     */
    private SharedPreferences mSharedPreferences;

    public static void start(Context context)
    {
        Intent intent = new Intent(context, LevelsSetup.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App flavor check: only the calories app ("CM") uses its own theme
        if ("ihr".equalsIgnoreCase("CM")){
            setTheme(R.style.Calories);
        } else {
            setTheme(R.style.Argus);
            setupFullscreen();
        }

        // Applies the fade pair to the transition into this screen; finish repeats it for the
        // closing one.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Inflated only after setTheme so the layout takes the chosen theme's attributes;
        // ButterKnife.bind has to come after it, because the bound fields stay null until these
        // views exist.
        setContentView(R.layout.activity_level_setup);

        ButterKnife.bind(this);

        mEventsLogger = AppEventsLogger.newLogger(this);

        if ("ihr".equalsIgnoreCase("CM")){
            ColorUtils.setStatusBarColor(this,  ContextCompat.getColor(this, R.color.calories_color), ContextCompat.getColor(this, R.color.calories_color));
        } else {
            Globals.changeDrawableBackground(nextbtnLayout, this, R.color.white);
        }

        /*
        Radio button text and attributes
         */
        TintDrawableHelper mTintDrawableHelper = new TintDrawableHelper(this);
        setRadioButtonDrawables(mTintDrawableHelper);
        setRadioButtonText();

        mSharedPreferences =
                getSharedPreferences("Calories_Weight",
                        MODE_PRIVATE);

        presenter = new LevelSetUpPresenter(
                this,
                this,
                mSharedPreferences,
                new UserProfileRetriever(),
                new SettingsHelper(this));
        // Runs before the saved level is applied; if the presenter has already installed the group
        // listener through radioCheckedListener, the setChecked in updateRadioLevel is reported
        // back through onRadioButtonCheckChange.
        presenter.onCreate();
        // The stored value must upper-case to a NormalLevel constant name, for example
        // "very_active" to VERY_ACTIVE, or updateRadioLevel throws.
        String normalLevel = mSharedPreferences.getString("calorie_goal_active", NormalLevel.SEDENTARY.toString());
        updateRadioLevel(normalLevel);

        // The click listener sits on the whole layout rather than on the next text view returned
        // by getNextButton.
        nextbtnLayout.setOnClickListener(view -> presenter.onNextClick());
    }

    /**
     * Maps a level name to its button and display text: "lightly_active" upper-cases to
     * LIGHTLY_ACTIVE, checks radioLightlyActive and sets selectedLevel to "Lightly Active".
     * Enum.valueOf throws IllegalArgumentException for any name that matches no constant after
     * upper-casing.
     */
    private void updateRadioLevel(String levelName) {
        NormalLevel normalLevel = NormalLevel.valueOf(levelName.toUpperCase());
        switch (normalLevel){
            case SEDENTARY:
                // Checking one button of the RadioGroup unchecks whichever was checked before.
                radioSedentary.setChecked(true);
                selectedLevel = "Sedentary";
                break;
            case LIGHTLY_ACTIVE:
                radioLightlyActive.setChecked(true);
                selectedLevel = "Lightly Active";
                break;
            case ACTIVE:
                radioActive.setChecked(true);
                selectedLevel = "Active";
                break;
            case VERY_ACTIVE:
                radioVeryActive.setChecked(true);
                selectedLevel = "Very Active";
                break;
            case EXTREME:
                radioExtreme.setChecked(true);
                selectedLevel = "Extreme";
                break;
            // Checks Sedentary but leaves selectedLevel at its previous value.
            default:
                radioSedentary.setChecked(true);
        }
    }

    /** Different Tinted Radio Buttons */
    private void setRadioButtonDrawables(TintDrawableHelper mTintDrawableHelper) {
        // Built once per button because a Drawable instance carries its own state and bounds;
        // sharing one would tie the five indicators together.
        Drawable drawStart1 = mTintDrawableHelper.getControlDrawable(null,null,null, R.drawable.abc_btn_radio_material);
        Drawable drawStart2 = mTintDrawableHelper.getControlDrawable(null,null,null, R.drawable.abc_btn_radio_material);
        Drawable drawStart3 = mTintDrawableHelper.getControlDrawable(null,null,null, R.drawable.abc_btn_radio_material);
        Drawable drawStart4 = mTintDrawableHelper.getControlDrawable(null,null,null, R.drawable.abc_btn_radio_material);
        Drawable drawStart5 = mTintDrawableHelper.getControlDrawable(null,null,null, R.drawable.abc_btn_radio_material);

        // Removing the button drawable hides the standard radio circle; the tinted one is then
        // shown as the right compound drawable, after the label text.
        radioSedentary.setButtonDrawable(null);
        radioLightlyActive.setButtonDrawable(null);
        radioActive.setButtonDrawable(null);
        radioVeryActive.setButtonDrawable(null);
        radioExtreme.setButtonDrawable(null);

        radioSedentary.setCompoundDrawablesWithIntrinsicBounds(null, null, drawStart1, null);
        radioLightlyActive.setCompoundDrawablesWithIntrinsicBounds(null, null, drawStart2, null);
        radioActive.setCompoundDrawablesWithIntrinsicBounds(null, null, drawStart3, null);
        radioVeryActive.setCompoundDrawablesWithIntrinsicBounds(null, null, drawStart4, null);
        radioExtreme.setCompoundDrawablesWithIntrinsicBounds(null, null, drawStart5, null);
    }

    private void setRadioButtonText() {
        setRadioButton(radioSedentary, getString(R.string.sedentary), getString(R.string.sedentary_activity));
        setRadioButton(radioLightlyActive, getString(R.string.lightly_active), getString(R.string.lightly_active_activity));
        setRadioButton(radioActive, getString(R.string.active), getString(R.string.active_activity));
        setRadioButton(radioVeryActive, getString(R.string.very_active), getString(R.string.very_active_activity));
        setRadioButton(radioExtreme, getString(R.string.extreme), getString(R.string.extreme_activity));
    }

    @Override
    public View getNextButton() {
        // Hands the presenter the text view, while the click listener is on nextbtnLayout.
        return next;
    }

    @Override
    public void callNextIntent(UserProfile userProfile) {
        if ("ihr".equalsIgnoreCase("CM")){
            StepsGoalActivity.start(LevelsSetup.this, "steps", null);
        }
        else {
            // selectedLevel follows the level the user chose, which the presenter put in the profile.
            updateRadioLevel(String.valueOf(userProfile.get("activityLevel")));
            Bundle params = new Bundle();
            params.putString("activitylevel", selectedLevel);

            // Logged before leaving the screen.
            mEventsLogger.logEvent("AA_onboarding_activitylevel", params);

            // Starts DetailedSetup without finishing, so Back from there returns to this screen.
            Intent intent = new Intent(LevelsSetup.this, DetailedSetup.class);
            startActivity(intent);
        }
    }

    @Override
    public void initBackArrow() {
        // The back arrow is a font glyph: the icon map's "arrow_left" entry becomes its text, and
        // a tap finishes like the system Back key.
        CenteredCustomFontView toolbarBackArrow = findViewById(R.id.toolbar_back_arrow);
        toolbarBackArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        toolbarBackArrow.setOnClickListener(view -> finish());
    }

    @Override
    public void radioCheckedListener() {
        // Forwards only the checked view id; turning that id into a level is left to the
        // presenter.
        radioGroupLevel.setOnCheckedChangeListener((group, checkedId)->{
            presenter.onRadioButtonCheckChange(checkedId);
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade applies to the closing transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        // Routes Back through finish so it also gets the fade transition.
        finish();
    }

    /**
     * Label text is caption, newline, description, each part with its own color and size span. For
     * caption "Active" (6 chars) and a 10-char description, the caption spans cover 0 to 6 and the
     * description spans 6 to 17, since extendsText includes the newline.
     */
    private void setRadioButton(RadioButton radioButton, String caption, String description){

        // Builds up the styled two-line label: caption, then description
        SpannableStringBuilder sb = new SpannableStringBuilder();

        String extendsText = caption;
        int start = sb.length();

        // Step 1: Text
        // Use append() to add the caption
        sb.append(extendsText);

        // Text color for the caption
        ForegroundColorSpan staticSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.calorie_color));

        sb.setSpan(
                // Span to set text color
                staticSpan,
                // Span covers the caption
                start, extendsText.length() + start,
                // Do not extend the span when text add later
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Sets only the text size, from calories_goal_setup_span_dimen; null family, color and
        // link color leave those to the view.
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, Typeface.NORMAL,
                getResources().getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null, null);

        sb.setSpan(
                // Span to set text size
                textAppearanceSpan,
                // Span covers the caption
                start, extendsText.length() + start,
                // Do not extend the span when text add later
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        extendsText = "\n" + description;
        start = sb.length();

        // Step 2: Text
        // Use append() to add the description
        sb.append(extendsText);

        // Text color for the description
        staticSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_colortxt));

        sb.setSpan(
                // Span to set text color
                staticSpan,
                // Span covers the description
                start, extendsText.length() + start,
                // Do not extend the span when text add later
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same as the caption span but sized by calories_goal_setup_span1_dimen.
        textAppearanceSpan = new TextAppearanceSpan(null, Typeface.NORMAL,
                getResources().getDimensionPixelSize(R.dimen.calories_goal_setup_span1_dimen), null, null);

        sb.setSpan(
                // Span to set text size
                textAppearanceSpan,
                // Span covers the description
                start, extendsText.length() + start,
                // Do not extend the span when text add later
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        radioButton.setText(sb);
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(LAST_ACTIVITY, this.getClass().getName());

        // commit writes synchronously, so the entry is stored before onPause returns.
        editor.commit();
    }
}
