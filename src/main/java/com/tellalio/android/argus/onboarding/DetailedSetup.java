/*
 * Reads age and height on the onboarding details screen and writes them into the user profile when
 * Next is pressed, then saves the profile and opens the next onboarding screen. The profile and
 * its units are loaded once in onCreate. The click listener captures them, so edits made on Next
 * go into that same profile object, and the retriever that loaded it is the one asked to save it.
 */
package com.tellalio.android.argus.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * The details step: age and height (cm, or inches in imperial units) go into the profile; then the
 * steps goal.
 */
public class DetailedSetup extends BaseOnboardingActivity {
    @BindView(R.id.age)
    protected EditText age;
    @BindView(R.id.height)
    protected EditText height;
    @BindView(R.id.nextbtnLayout)
    protected LinearLayout nextbtnLayout;
    @BindView(R.id.toolbar_back_arrow)
    protected CenteredCustomFontView backArrow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated views take it.
        setTheme(R.style.Argus);
        setupFullscreen();
        setContentView(R.layout.activity_detailed_setup);
        // Binding has to follow setContentView, because the bound fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        Globals.changeDrawableBackground(nextbtnLayout, this, R.color.white);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(view -> finish());

        UserProfileRetriever retriever = new UserProfileRetriever();
        UserProfile profile = retriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        UnitsType units = profile.getUnitsType();
        // METRIC asks for centimetres; every other unit type asks for inches.
        height.setHint(units == UnitsType.METRIC ? R.string.onboarding_height_cm : R.string.onboarding_height_in);
        nextbtnLayout.setOnClickListener(view -> {
            Float years = readNumber(age);
            Float length = readNumber(height);
            // A field that gives no number (null) leaves the profile's value untouched; an age of
            // 29.9 is stored as 29.
            if (years != null) {
                profile.put("age", years.intValue());
            }
            if (length != null) {
                profile.put("height", SettingsHelper.toCm(length, units));
            }
            retriever.trySaveProfile(this);
            if ("ihr".equalsIgnoreCase("CM")) {
                LevelsSetup.start(this);
            } else {
                StepsGoalActivity.start(this, "steps", null);
            }
        });
    }
}
