package com.tellalio.android.argus.api.request;

import java.lang.reflect.Type;

/**
 * GET of the meal plans' content: "mealplans" (the plans, each with its recipe ids per meal),
 * "recipes" and "mealplans/test" (the meal-plan test).
 */
public class MealPlansContentRequest<T> extends APIRequest<T> {
    public MealPlansContentRequest(String path, Type responseType) {
        super("GET", path, responseType);
    }

    /**
     * The meal plans are open to users who have not signed in.
     */
    @Override
    public boolean needsSession() {
        return false;
    }
}
