package com.tellalio.android.argus.mealplans;

import android.support.annotation.StringRes;

import com.tellalio.android.argus.R;

/**
 * A filter of the recipe browser. A recipe passes a tag when its tags hold the filter value; an
 * inverted tag passes the recipes whose tags do not hold it.
 */
public enum MealTag {
    VEGETARIAN(R.string.meal_tag_vegetarian, "vegetarian", false),
    VEGAN(R.string.meal_tag_vegan, "vegan", false),
    GLUTEN_FREE(R.string.meal_tag_gluten_free, "gluten free", false),
    HIGH_PROTEIN(R.string.meal_tag_high_protein, "high protein", false),
    NO_DAIRY(R.string.meal_tag_no_dairy, "dairy", true),
    NO_NUTS(R.string.meal_tag_no_nuts, "nuts", true);

    @StringRes
    public final int titleId;
    private final String filterValue;
    private final boolean inverted;

    MealTag(@StringRes int titleId, String filterValue, boolean inverted) {
        this.titleId = titleId;
        this.filterValue = filterValue;
        this.inverted = inverted;
    }

    /**
     * The lower-case tag that a recipe's tags are matched against.
     */
    public String filterValue() {
        return filterValue;
    }

    public boolean isInverted() {
        return inverted;
    }
}
