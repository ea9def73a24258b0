package com.tellalio.android.argus.mealplans;

import android.support.annotation.StringRes;

import com.tellalio.android.argus.R;

/**
 * The meals of a day; a plan's recipe lists are keyed by these names in any case. FAVOURITES
 * holds the user's favourite recipes in the recipe browser.
 */
public enum MealType {
    BREAKFAST(R.string.meal_type_breakfast),
    LUNCH(R.string.meal_type_lunch),
    DINNER(R.string.meal_type_dinner),
    SNACK(R.string.meal_type_snack),
    FAVOURITES(R.string.meal_type_favourites);

    @StringRes
    public final int titleId;

    MealType(@StringRes int titleId) {
        this.titleId = titleId;
    }
}
