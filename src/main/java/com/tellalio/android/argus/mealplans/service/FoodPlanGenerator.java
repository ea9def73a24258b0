package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lays out a plan's days from today on: the spec says which recipe each meal of each day gets,
 * and a plan is filled with the recipes its spec names.
 */
public class FoodPlanGenerator {

    /**
     * Fills the plan's days with the recipes the spec names; a recipe that is not in the map is
     * left out of its day.
     */
    public void fillMealPlanWithRecipes(MealPlan plan, Map<String, MealPlanRecipe> recipes, int days,
                                        MealPlanSpec spec) {
        plan.days = new ArrayList<>();
        for (int i = 0; i < days && i < spec.days.size(); i++) {
            Map<MealType, MealPlanRecipe> day = new EnumMap<>(MealType.class);
            for (Map.Entry<String, String> meal : spec.days.get(i).entrySet()) {
                MealPlanRecipe recipe = recipes.get(meal.getValue());
                if (recipe != null) {
                    day.put(MealType.valueOf(meal.getKey().toUpperCase(Locale.ROOT)), recipe);
                }
            }
            plan.days.add(day);
        }
    }

    /**
     * A spec is up to date while its first day is today.
     */
    public boolean isSpecUpToDate(MealPlanSpec spec) {
        return spec.firstDay == today();
    }

    /**
     * Moves the spec to start today: the days it already laid out from today on stay, the days
     * after them are laid out anew from the plan.
     */
    public MealPlanSpec fixOutdatedSpec(MealPlanSpec spec, int days, MealPlan plan) {
        MealPlanSpec fixed = new MealPlanSpec();
        fixed.firstDay = today();
        for (int i = 0; i < days; i++) {
            long date = fixed.firstDay + i;
            long oldIndex = date - spec.firstDay;
            fixed.days.add(oldIndex >= 0 && oldIndex < spec.days.size()
                    ? spec.days.get((int) oldIndex) : createDay(plan, date));
        }
        return fixed;
    }

    public MealPlanSpec createNewSpec(MealPlan plan, int days) {
        return fixOutdatedSpec(new MealPlanSpec(), days, plan);
    }

    /**
     * Each meal of the plan gets one of its recipes, taken in turn by date, so that days next to
     * each other differ where the plan offers more than one.
     */
    private Map<String, String> createDay(MealPlan plan, long date) {
        Map<String, String> day = new HashMap<>();
        for (Map.Entry<String, List<String>> meal : plan.rawReceipesData.entrySet()) {
            List<String> recipeIds = meal.getValue();
            if (!recipeIds.isEmpty()) {
                day.put(meal.getKey(), recipeIds.get((int) (date % recipeIds.size())));
            }
        }
        return day;
    }

    private static long today() {
        return DateUtils.countTimestampInDaysFromTimestampInMilliseconds(System.currentTimeMillis(), null);
    }
}
