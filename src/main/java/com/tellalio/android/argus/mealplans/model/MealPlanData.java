package com.tellalio.android.argus.mealplans.model;

import com.tellalio.android.argus.mealplans.MealType;

import java.util.List;
import java.util.Map;

/**
 * A meal plan as the screens show it.
 */
public interface MealPlanData {
    String getId();

    String getName();

    /**
     * Whether the plan is the one the user's meal-plan test suggested.
     */
    boolean isRecommended();

    /**
     * The plan's days in order, each with the recipe of each meal.
     */
    List<Map<MealType, MealPlanRecipe>> getDays();
}
