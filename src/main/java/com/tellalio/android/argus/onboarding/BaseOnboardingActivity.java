package com.tellalio.android.argus.onboarding;

import android.support.annotation.Nullable;
import android.widget.EditText;

import com.tellalio.android.argus.common.BaseCommonActivity;

/**
 * Base of the onboarding steps that ask one question with radio buttons and a Next button.
 */
public abstract class BaseOnboardingActivity extends BaseCommonActivity {
    /** The preferences the onboarding steps keep their answers in. */
    static final String PREFERENCES = "Calories_Weight";
    /** The goal weight in kg (float). */
    static final String GOAL_WEIGHT = "calorie_gain_lose_weight";
    /** The weekly pace in kg (float). */
    static final String WEEKLY_PACE = "calorie_per_week";
    /** The activity level: a NormalLevel name. */
    static final String ACTIVITY_LEVEL = "calorie_goal_active";

    /** The number typed in the field; null when it holds none. */
    @Nullable
    static Float readNumber(EditText field) {
        try {
            return Float.valueOf(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
