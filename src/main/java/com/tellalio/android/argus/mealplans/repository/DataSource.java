/*
 * Reads plans, recipes and the test from the API on the io scheduler. When a request fails, it
 * falls back to the JSON last stored in the "MealPlansCache" preferences under that type's key.
 * Fetching never writes the cache; callers have to store successful results through updateCache
 * and updateCacheTest for a fallback to exist. Plan specs live only in these preferences, keyed by
 * plan name.
 */
package com.tellalio.android.argus.mealplans.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.MealPlansContentRequest;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

/**
 * The meal plans' data: plans, recipes and the test come from the server, and the last ones kept
 * in a local cache stand in while the server can't be reached. The plans' specs are kept locally.
 */
public class DataSource {
    private static final String PREFERENCES = "MealPlansCache";
    private static final String KEY_PLANS = "plans";
    private static final String KEY_RECIPES = "recipes";
    private static final String KEY_TEST = "test";
    /**
     * Prefix for specs: the spec of plan "Keto" is kept under "spec/Keto".
     */
    private static final String KEY_SPEC = "spec/";

    private final SharedPreferences mCache;
    /**
     * One mapper both writes the cached JSON and parses it back, so both sides use the same
     * settings.
     */
    private final ObjectMapper mMapper = ObjectMapperProvider.getSharedJsonInstance();

    public DataSource() {
        mCache = ApplicationContextProvider.getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public Single<MealPlanTest> getMealPlantest() {
        // fromCallable emits exactly one item, so singleOrError only turns it into a Single.
        return fetch(new MealPlansContentRequest<MealPlanTest>("mealplans/test", MealPlanTest.class), KEY_TEST).singleOrError();
    }

    public void updateCacheTest(MealPlanTest test) {
        write(KEY_TEST, test);
    }

    public Observable<List<MealPlan>> getMealPlans() {
        return fetch(new MealPlansContentRequest<List<MealPlan>>("mealplans",
                new TypeReference<List<MealPlan>>() {}.getType()), KEY_PLANS);
    }

    public Observable<List<MealPlanRecipe>> getRecipes() {
        return fetch(new MealPlansContentRequest<List<MealPlanRecipe>>("recipes",
                new TypeReference<List<MealPlanRecipe>>() {}.getType()), KEY_RECIPES);
    }

    /**
     * Written under separate keys, so a later fetch of either falls back on its own copy.
     */
    public void updateCache(List<MealPlan> plans, Collection<MealPlanRecipe> recipes) {
        write(KEY_PLANS, plans);
        write(KEY_RECIPES, recipes);
    }

    /**
     * Completes empty when no spec is kept for the plan.
     */
    public Observable<MealPlanSpec> getMealPlanSpec(String planName) {
        // defer delays the preferences read to subscription time; a readValue failure then arrives
        // as onError instead of being thrown at the call.
        return Observable.defer(() -> {
            String json = mCache.getString(KEY_SPEC + planName, null);
            return json == null ? Observable.empty() : Observable.just(mMapper.readValue(json, MealPlanSpec.class));
        });
    }

    public void cacheSpec(String planName, MealPlanSpec spec) {
        write(KEY_SPEC + planName, spec);
    }

    /**
     * The server's answer, read in the background; when the server can't give it, the cached one.
     */
    private <T> Observable<T> fetch(APIRequest<T> request, String cacheKey) {
        return Observable.fromCallable(() -> API.getInstance().callRequest(request))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext((Throwable error) -> {
                    String cached = mCache.getString(cacheKey, null);
                    return cached == null ? Observable.error(error)
                            : Observable.just(request.parseResponse(mMapper, cached));
                });
    }

    private void write(String key, Object value) {
        try {
            // apply() makes the value visible to later reads at once and writes to disk in the
            // background.
            mCache.edit().putString(key, mMapper.writeValueAsString(value)).apply();
        } catch (JsonProcessingException e) {
            // Serialisation failure is rethrown unchecked, so callers of the update methods see it
            // as a crash, not a stream error.
            throw new IllegalStateException(e);
        }
    }
}
