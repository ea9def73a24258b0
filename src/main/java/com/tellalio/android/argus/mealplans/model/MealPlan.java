package com.tellalio.android.argus.mealplans.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.tellalio.android.argus.mealplans.MealType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A meal plan as the server gives it: for each meal, the recipes the plan offers. Its days are
 * filled by FoodPlanGenerator.
 */
public class MealPlan implements MealPlanData {
    public String id;
    public String name;
    @JsonIgnore
    public boolean recommended;
    /**
     * Meal type name (any case) -> ids of the plan's recipes for that meal.
     */
    public Map<String, List<String>> rawReceipesData = new HashMap<>();
    @JsonIgnore
    public List<Map<MealType, MealPlanRecipe>> days = new ArrayList<>();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isRecommended() {
        return recommended;
    }

    @Override
    public List<Map<MealType, MealPlanRecipe>> getDays() {
        return days;
    }
}
