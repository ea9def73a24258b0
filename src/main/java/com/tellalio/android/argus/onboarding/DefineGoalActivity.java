/*
 * Runs the goal step of onboarding. The current weight comes from the profile and the goal weight
 * from the shared preferences; both are kept in kg and shown rounded in the profile's units. On
 * Next it checks the fields and converts back to kg. It then stores the goal in the preferences
 * and in the profile and saves the profile. Keeping the weight leads to LevelsSetup; the other
 * goals lead to WeightLoseGainSetup.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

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
 * The goal step: lose, keep or gain weight, the current weight and the goal weight, in the
 * profile's units. Keeping the weight skips the weekly pace.
 */
public class DefineGoalActivity extends BaseOnboardingActivity {
    /** The goal: "lose", "keep" or "gain". */
    static final String GOAL = "calorie_goal";

    @BindView(R.id.radio_group_goal)
    protected RadioGroup radioGroupGoal;
    @BindView(R.id.current_weight)
    protected EditText currentWeight;
    @BindView(R.id.goal_weight)
    protected EditText goalWeight;
    @BindView(R.id.nextbtnLayout)
    protected LinearLayout nextbtnLayout;
    @BindView(R.id.toolbar_back_arrow)
    protected CenteredCustomFontView backArrow;

    /**
     * The profile is changed through mUserProfile and then saved through this same retriever in
     * onNextClick.
     */
    private UserProfileRetriever mRetriever = new UserProfileRetriever();
    private UserProfile mUserProfile;
    private SharedPreferences mSharedPreferences;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DefineGoalActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the layout is inflated with this theme.
        setTheme(R.style.Argus);
        setupFullscreen();
        setContentView(R.layout.activity_define_goal);
        ButterKnife.bind(this);
        Globals.changeDrawableBackground(nextbtnLayout, this, R.color.white);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(view -> finish());

        // The same preferences file as the other onboarding steps, so the goal weight stored here
        // is visible to them.
        mSharedPreferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        mUserProfile = mRetriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        UnitsType units = mUserProfile.getUnitsType();
        // METRIC shows a kg hint; any other unit type shows lb.
        int unitHint = units == UnitsType.METRIC ? R.string.onboarding_weight_kg : R.string.onboarding_weight_lb;
        currentWeight.setHint(unitHint);
        goalWeight.setHint(unitHint);
        if (mUserProfile.getWeight() != null) {
            // Rounded to a whole number, e.g. 72.6 in display units shows as "73"; with no weight
            // in the profile the field stays empty.
            currentWeight.setText(String.valueOf(Math.round(SettingsHelper.fromKg(mUserProfile.getWeight(), units))));
        }
        // Checked first so the getFloat default of 0 is never shown as a goal.
        if (mSharedPreferences.contains(GOAL_WEIGHT)) {
            goalWeight.setText(String.valueOf(Math.round(SettingsHelper.fromKg(mSharedPreferences.getFloat(GOAL_WEIGHT, 0), units))));
        }
        // Registered before check() below, so the default choice already sets the goal field's
        // visibility.
        radioGroupGoal.setOnCheckedChangeListener((RadioGroup group, int checkedId) ->
                goalWeight.setVisibility(checkedId == R.id.radio_keep ? View.GONE : View.VISIBLE));
        radioGroupGoal.check(R.id.radio_lose);
        // The units read here are reused to convert the typed numbers back to kg.
        nextbtnLayout.setOnClickListener(view -> onNextClick(units));
    }

    private void onNextClick(UnitsType units) {
        boolean keep = radioGroupGoal.getCheckedRadioButtonId() == R.id.radio_keep;
        Float current = readNumber(currentWeight);
        // When keeping, the goal equals the current weight, so any text left in the hidden goal
        // field is ignored.
        Float goal = keep ? current : readNumber(goalWeight);
        // Only one error is shown, on the current weight first, then on the goal.
        if (current == null || goal == null) {
            (current == null ? currentWeight : goalWeight).setError(getString(R.string.onboarding_enter_weight));
            return;
        }
        // Any checked id other than keep or gain counts as "lose".
        String goalName = keep ? "keep" : radioGroupGoal.getCheckedRadioButtonId() == R.id.radio_gain ? "gain" : "lose";
        float goalKg = SettingsHelper.toKg(goal, units);
        mSharedPreferences.edit().putString(GOAL, goalName).putFloat(GOAL_WEIGHT, goalKg).apply();
        // The profile keeps kg whatever units were typed, like the goal weight in the preferences.
        mUserProfile.setWeight(SettingsHelper.toKg(current, units));
        mUserProfile.put("goal", goalName);
        mUserProfile.put("goalWeight", goalKg);
        mRetriever.trySaveProfile(this);
        // Keeping the weight skips the weekly pace step.
        if (keep) {
            LevelsSetup.start(this);
        } else {
            startActivity(new Intent(this, WeightLoseGainSetup.class));
        }
    }
}
