/*
 * Serves every MealTag constant, in declaration order, as the filter tags at subscription; no
 * server or cache is involved.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.mealplans.MealTag;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.List;

public class MealTagServiceImpl implements MealTagService {

    public static MealTagService newInstance() {
        return new MealTagServiceImpl();
    }

    @Override
    public Single<List<MealTag>> tags() {
        return Single.just(Arrays.asList(MealTag.values()));
    }
}
