package com.tellalio.android.argus.onboarding;

import android.support.annotation.Nullable;
import android.widget.EditText;

import com.tellalio.android.argus.api.model.UnitsType;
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
    private static final float KG_PER_LB = 0.45359237f;

    /** The number typed in the field; null when it holds none. */
    @Nullable
    static Float readNumber(EditText field) {
        try {
            return Float.valueOf(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A weight in the user's units as kg. */
    static float toKg(float weight, UnitsType units) {
        return units == UnitsType.METRIC ? weight : weight * KG_PER_LB;
    }

    /** A weight in kg in the user's units. */
    static float fromKg(float weightKg, UnitsType units) {
        return units == UnitsType.METRIC ? weightKg : weightKg / KG_PER_LB;
    }
}
