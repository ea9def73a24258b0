/*
 * Checks how FoodPlanGenerator lays out a day-by-day spec of recipe ids from a plan's per-meal
 * lists, moves an outdated spec forward to today, and turns a spec into days of recipe objects.
 * Every test starts from the same plan built by plan().
 */
package com.tellalio.android.argus.mealplans;

import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.service.FoodPlanGenerator;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FoodPlanGeneratorTest {
    private final FoodPlanGenerator generator = new FoodPlanGenerator();

    /**
     * Breakfast has two ids so neighbouring days can be told apart, dinner has one so every day
     * must get d1, and snack has none so the generator must leave that meal out; the keys differ
     * in case, yet the filling test expects them to reach MealType.BREAKFAST and MealType.DINNER.
     */
    private static MealPlan plan() {
        MealPlan plan = new MealPlan();
        plan.rawReceipesData.put("Breakfast", Arrays.asList("b1", "b2"));
        plan.rawReceipesData.put("dinner", Collections.singletonList("d1"));
        plan.rawReceipesData.put("snack", Collections.emptyList());
        return plan;
    }

    @Test
    public void aNewSpecLaysOutEveryMealOfEachDayInTurnFromToday() {
        MealPlanSpec spec = generator.createNewSpec(plan(), 7);

        assertTrue(generator.isSpecUpToDate(spec));
        assertEquals(7, spec.days.size());
        for (int i = 0; i < 7; i++) {
            assertEquals("d1", spec.days.get(i).get("dinner"));
            assertFalse(spec.days.get(i).containsKey("snack"));
            if (i > 0) {
                // With only b1 and b2 to pick from, requiring each day to differ from the day
                // before means breakfasts alternate.
                assertNotEquals(spec.days.get(i - 1).get("Breakfast"), spec.days.get(i).get("Breakfast"));
            }
        }
    }

    @Test
    public void anOutdatedSpecKeepsTheDaysFromTodayOnAndLaysOutTheRest() {
        MealPlanSpec old = generator.createNewSpec(plan(), 7);
        // Moving firstDay back two days makes old index 2 today's entry, so the fixed spec should
        // be old days 2 to 6 at indexes 0 to 4, followed by two newly laid-out days.
        old.firstDay -= 2;
        // Marks the day that becomes today, so the test can tell a kept day from one laid out
        // again.
        old.days.get(2).put("dinner", "kept");

        assertFalse(generator.isSpecUpToDate(old));
        MealPlanSpec fixed = generator.fixOutdatedSpec(old, 7, plan());

        assertTrue(generator.isSpecUpToDate(fixed));
        assertEquals(7, fixed.days.size());
        assertEquals(old.days.subList(2, 7), fixed.days.subList(0, 5));
        assertEquals("kept", fixed.days.get(0).get("dinner"));
        // Index 6 is a new day, so it gets the plan's only dinner rather than anything copied from
        // the old spec.
        assertEquals("d1", fixed.days.get(6).get("dinner"));
    }

    @Test
    public void fillingGivesEachDayTheRecipesOfItsSpecAndLeavesOutUnknownOnes() {
        MealPlan plan = plan();
        MealPlanSpec spec = generator.createNewSpec(plan, 7);
        // No recipe has the id "gone", so day 3's dinner must be left empty instead of failing.
        spec.days.get(3).put("dinner", "gone");
        Map<String, MealPlanRecipe> recipes = new HashMap<>();
        for (String id : Arrays.asList("b1", "b2", "d1")) {
            MealPlanRecipe recipe = new MealPlanRecipe();
            recipe.id = id;
            recipes.put(id, recipe);
        }

        generator.fillMealPlanWithRecipes(plan, recipes, 7, spec);

        assertEquals(7, plan.getDays().size());
        assertEquals(spec.days.get(0).get("Breakfast"), plan.getDays().get(0).get(MealType.BREAKFAST).id);
        assertEquals("d1", plan.getDays().get(0).get(MealType.DINNER).id);
        assertNull(plan.getDays().get(3).get(MealType.DINNER));
        // The snack list was empty, so no day of the spec has a snack and the filled day has none
        // either.
        assertNull(plan.getDays().get(0).get(MealType.SNACK));
    }
}
