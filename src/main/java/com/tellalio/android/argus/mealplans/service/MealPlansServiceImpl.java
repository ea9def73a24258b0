/*
 * Serves meal plans, their recipes and the user's meal-plan choices as RxJava streams, reading
 * plans, recipes and specs from one DataSource and writing results back to its cache. getMealPlans
 * zips the plan list with an id-to-recipe map, fills each plan for seven days through
 * FoodPlanGenerator using a spec that setupSpec loads, repairs or creates, then marks the plan
 * whose id matches the profile's suggested plan as recommended. recipes and userFavouriteRecipes
 * reuse the same recipe map, and getMealPlanById filters the full getMealPlans result. The
 * profile-changing methods fetch the profile through UserProfileRetriever, change it in place and
 * save it with the application context held by the lazily built single instance.
 */
package com.tellalio.android.argus.mealplans.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.mealplans.repository.DataSource;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.BiFunction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class MealPlansServiceImpl implements MealPlansService {

    /**
     * Plan length passed to the generator for filling, creating and repairing specs, so all three
     * work on the same number of days.
     */
    public static final int DAYS_IN_PLAN = 7;

    private final DataSource source;
    private final FoodPlanGenerator generator;
    private final UserProfileRetriever retriever;

    /**
     * Built by the first getInstance call and returned unchanged afterwards.
     */
    private static MealPlansServiceImpl instance;
    private final Context context;


    private MealPlansServiceImpl(Context context) {
        this.context = context;
        this.source = new DataSource();
        this.generator = new FoodPlanGenerator();
        this.retriever = new UserProfileRetriever();
    }

    @Override
    public Single<MealPlanTest> getMealPlanTest() {
        return source
                .getMealPlantest()
                .doOnSuccess(test -> {
                    // Only a successful read reaches the cache; an error passes straight through.
                    source.updateCacheTest(test);
                });
    }

    @Override
    public Observable<List<MealPlanData>> getMealPlans() {

        // The recipe map comes from a reduce, so the combiner runs only after getRecipes completes
        // and getMealPlans has emitted.
        return Observable.zip(source.getMealPlans(), createRecipeMap(source), (mealPlans, mealPlanRecipes) -> {

            for(MealPlan plan : mealPlans) {
                MealPlanSpec spec = setupSpec(plan);
                generator.fillMealPlanWithRecipes(plan, mealPlanRecipes, DAYS_IN_PLAN, spec);
            }

            // Runs after every plan has been filled, so the cached plans already hold their
            // recipes.
            source.updateCache(mealPlans, mealPlanRecipes.values());

            return mealPlans;
        })
                .flatMap(Observable::fromIterable)
                .map(this::setupRecommendedPlan)
                .map(plan -> (MealPlanData) plan)
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .toObservable();
    }

    private MealPlan setupRecommendedPlan(MealPlan mealPlan) {

        // Looked up again for each plan; a null suggestedMealPlan gives false, because
        // equalsIgnoreCase returns false for null.
        UserProfile userProfile = retriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);

        mealPlan.recommended = mealPlan.id.equalsIgnoreCase(userProfile.suggestedMealPlan);
        return mealPlan;
    }

    private MealPlanSpec setupSpec(MealPlan plan) {
        MealPlanSpec spec;
        try {
            // blockingFirst throws NoSuchElementException when the spec source completes without a
            // value, which is the case the catch below handles by creating a spec.
            spec = source
                    .getMealPlanSpec(plan.name)
                    .blockingFirst();

            // An outdated spec is repaired and re-cached under the plan name, so later reads find
            // it up to date.
            if (!generator.isSpecUpToDate(spec)) {
                spec = generator.fixOutdatedSpec(spec, DAYS_IN_PLAN, plan);
                source.cacheSpec(plan.name, spec);
            }
        } catch (NoSuchElementException ex) {
            spec = generator.createNewSpec(plan, DAYS_IN_PLAN);
            source.cacheSpec(plan.name, spec);
        }
        return spec;
    }

    private Observable<Map<String, MealPlanRecipe>> createRecipeMap(DataSource source) {
        return source
                .getRecipes()
                .flatMap(Observable::fromIterable)
                .reduce(new HashMap<>(), new BiFunction<Map<String, MealPlanRecipe>, MealPlanRecipe, Map<String, MealPlanRecipe>>() {
                    @Override
                    public Map<String, MealPlanRecipe> apply(Map<String, MealPlanRecipe> recipeMap, MealPlanRecipe recipe) throws Exception {
                        recipeMap.put(recipe.id, recipe);
                        return recipeMap;
                    }
                })
                .toObservable();
    }


    @Override
    public Completable setSuggestedPlan(String planId) {

        // Nothing runs until subscription; the returned true is discarded because a Completable
        // only signals completion or error.
        return Completable.fromCallable(() -> {
            UserProfile profile = retriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
            profile.suggestedMealPlan = planId;

            retriever.trySaveProfile(context);

            return true;
        });
    }

    @Override
    public Completable setSelectedMealPlan(String planId) {

        return Completable.fromCallable(() -> {
            // Same flow as setSuggestedPlan, but it writes the selected plan instead of the
            // suggested one.
            UserProfile profile = retriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
            profile.selectedMealPlan = planId;

            retriever.trySaveProfile(context);

            return true;
        });
    }

    /**
     * singleOrError fails if the zip emits more than one map or none.
     */
    @Override
    public Single<Map<MealType, Set<MealPlanRecipe>>> recipes() {

        // builds the relation [meal type] -> [all recipes] from the meal plans

        return Observable.zip(source.getMealPlans(), createRecipeMap(source), this::assignRecipesToMealTypes)
                .singleOrError();
    }

    @NonNull
    private Map<MealType, Set<MealPlanRecipe>> assignRecipesToMealTypes(List<MealPlan> mealPlans, Map<String, MealPlanRecipe> mealPlanRecipes) {
        Map<MealType, Set<MealPlanRecipe>> types = new HashMap<>();
        for(MealPlan plan : mealPlans) {

            for(Map.Entry<String, List<String>> rawRecipes : plan.rawReceipesData.entrySet()) {

                String mealName = rawRecipes.getKey();
                List<String> recipesForThisType = rawRecipes.getValue();

                // Meal names are upper-cased with Locale.ROOT to match MealType constants; a name
                // with no constant makes valueOf throw IllegalArgumentException.
                MealType type = MealType.valueOf(mealName.toUpperCase(Locale.ROOT));

                for(String recipeId : recipesForThisType) {

                    // A set is created only when a type has at least one recipe id, so a type
                    // whose lists are all empty is never a key.
                    if(types.get(type) == null) {
                        types.put(type, new HashSet<>());
                    }

                    // A recipe listed under the same type in several plans is kept once, by
                    // MealPlanRecipe equality; an id missing from the map adds null.
                    types.get(type).add(mealPlanRecipes.get(recipeId));
                }
            }
        }

        return types;
    }

    @Override
    public Single<MealPlanData> getMealPlanById(String mealPlanId) {

        // Rebuilds every plan, including spec work and cache writes, to find one; the id match
        // ignores case, and no match gives NoSuchElementException.
        return getMealPlans()
                .flatMap(mealPlanDatas -> Observable.fromIterable(mealPlanDatas))
                .filter(plan -> mealPlanId.equalsIgnoreCase(plan.getId()))
                .firstOrError()
                .compose(SchedulersHelper.ioSingle());
    }

    @Override
    public Single<Set<MealPlanRecipe>> userFavouriteRecipes(UserProfile profile) {
        // Returns at once without reading any recipes.
        if (profile.hasNoFavouriteRecipes()) {
            return Single.just(new HashSet<>());
        }

        return createRecipeMap(source)
                .map(stringMealPlanRecipeMap -> {
                    Set<MealPlanRecipe> recipes = new HashSet<>();
                    for (String recipeId : profile.favouriteRecipes) {
                        // An id with no entry in the map adds null to the set.
                        recipes.add(stringMealPlanRecipeMap.get(recipeId));
                    }
                    return recipes;
                })
                .firstOrError();
    }

    @Override
    public Completable updateUserFavouriteRecipes(List<String> recipes) {

        return Completable.fromAction(() -> {

            UserProfile profile = retriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
            profile.favouriteRecipes = recipes;
            // Unlike the other setters, this one also registers the changed profile as the logged
            // profile before saving.
            UserProfileManager.setLoggedUserProfile(profile);
            retriever.trySaveProfile(context);
        });
    }


    public static MealPlansServiceImpl getInstance(Context context) {

        if(instance == null) {
            // Keeps the application context rather than the caller's context; later calls ignore
            // their argument.
            instance = new MealPlansServiceImpl(context.getApplicationContext());
        }

        return instance;
    }



}
