package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.mealplans.MealTag;

import io.reactivex.Single;

import java.util.List;

/**
 * The tags the recipe browser filters by.
 */
public interface MealTagService {
    Single<List<MealTag>> tags();
}
