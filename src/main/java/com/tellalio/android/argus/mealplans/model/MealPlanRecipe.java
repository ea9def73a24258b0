package com.tellalio.android.argus.mealplans.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A recipe of the meal plans. Recipes are equal when their ids are.
 */
public class MealPlanRecipe {
    public String id;
    public String name;
    /**
     * Comma-separated, e.g. "vegan,gluten free".
     */
    public String tags = "";
    /**
     * Set from the user's favourites; not part of the recipe's data.
     */
    @JsonIgnore
    public boolean isFavourite;

    @Override
    public boolean equals(Object o) {
        return o instanceof MealPlanRecipe && id != null && id.equals(((MealPlanRecipe) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
