/*
 * Declares the reactive operations of the meal-plan screens. Single reads cover the test, one plan
 * and the recipes grouped by meal type, and a stream carries the plan lists. Completables store
 * the suggested plan, the selected plan and favourite recipe ids.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Meal plans, their recipes, the meal-plan test and the user's choices.
 */
public interface MealPlansService {
    Single<MealPlanTest> getMealPlanTest();

    Observable<List<MealPlanData>> getMealPlans();

    Completable setSuggestedPlan(String planId);

    /**
     * Callers chain getMealPlanById after this completes, so the plan is read after the choice is
     * stored.
     */
    Completable setSelectedMealPlan(String planId);

    Single<Map<MealType, Set<MealPlanRecipe>>> recipes();

    Single<MealPlanData> getMealPlanById(String mealPlanId);

    Single<Set<MealPlanRecipe>> userFavouriteRecipes(UserProfile profile);

    Completable updateUserFavouriteRecipes(List<String> recipes);
}
