/*
 * Drives the recipe list screen: onCreate loads the user profile, then fetches tags and recipes
 * off the main thread, pairing the per-meal-type recipe map with the user's favourites, which are
 * flagged and added as a FAVOURITES group. filterRecipes never changes the loaded map in
 * allRecipes; it shows a filtered copy for each query or tag change. Adding or removing a
 * favourite edits the profile's id list, the FAVOURITES set and the recipe's flag, then sends the
 * list to the service, cancelling any earlier update still pending.
 */
package com.tellalio.android.argus.mealplans;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tellalio.android.BaseScheduler;
import com.tellalio.android.NormalScheduler;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.service.MealPlansService;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.mealplans.service.MealTagService;
import com.tellalio.android.argus.mealplans.service.MealTagServiceImpl;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RecipesPresenter implements RecipesContract.Presenter {
    private static final String TAG = "RecipesPresenter";
    /**
     * Holds the tag and recipe loads, which onDestroy clears.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Holds at most one favourites update, since updateUserProfile clears it before adding a new
     * one.
     */
    private final CompositeDisposable userUpdateDisposables = new CompositeDisposable();
    private final MealPlansService plansService;
    private final MealTagService tagsService;
    private final BaseScheduler scheduler;
    /**
     * Tags ticked in the UI; every recipe shown must satisfy all of them.
     */
    private final Set<MealTag> selectedTags = new HashSet<>();
    private UserProfile userProfile;
    private RecipesContract.View view;
    private final Context context;
    /**
     * Unfiltered result of the last load, empty until the recipes arrive; every filter pass starts
     * from it.
     */
    private Map<MealType, Set<MealPlanRecipe>> allRecipes;
    private final UserProfileRetriever profileRetriever;
    /**
     * Lowercased search text; the initial empty string matches every name.
     */
    private String currentQuery;

    public RecipesPresenter(RecipesContract.View view, Context context, MealPlansService service,
                            MealTagService tagsService, BaseScheduler scheduler,
                            UserProfileRetriever profileRetriever) {
        this.allRecipes = new HashMap<>();
        this.currentQuery = "";
        this.view = view;
        this.context = context;
        this.plansService = service;
        this.tagsService = tagsService;
        this.scheduler = scheduler;
        this.profileRetriever = profileRetriever;
    }

    /**
     * Builds the presenter with the default plans service, tag service, scheduler and profile
     * retriever.
     */
    public RecipesPresenter(RecipesContract.View view, Context context) {
        this(view, context, MealPlansServiceImpl.getInstance(context), MealTagServiceImpl.newInstance(),
                new NormalScheduler(), new UserProfileRetriever());
    }

    @Override
    public void onCreate() {
        // The profile must be set before processRecipes, whose favourites request is built from
        // it.
        userProfile = profileRetriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        processTags();
        processRecipes();
    }

    private void processRecipes() {
        // Zipping waits for both the recipe map and the favourites set; an error from either
        // source reaches the callback as throwable, and nothing is shown.
        disposable.add(plansService
                .recipes()
                .subscribeOn(scheduler.backgroundThread())
                .observeOn(scheduler.mainThread())
                .zipWith(plansService.userFavouriteRecipes(userProfile), this::processFavourites)
                .subscribe((mealTypeSetMap, throwable) -> {
                    if (throwable == null) {
                        // Stored before showing so later filter passes start from the full set,
                        // favourites included.
                        allRecipes = mealTypeSetMap;
                        view.showRecipes(mealTypeSetMap);
                    } else {
                        throwable.printStackTrace();
                    }
                })
        );
    }

    /**
     * Mutates and returns the same map, so the FAVOURITES entry is the very set that
     * addRecipeToFavourites and removeRecipeFromFavourites later edit through allRecipes.
     */
    @NonNull
    private Map<MealType, Set<MealPlanRecipe>> processFavourites(
            Map<MealType, Set<MealPlanRecipe>> mealTypeSetMap,
            Set<MealPlanRecipe> favouriteRecipes) {
        markRecipesAsFavourites(mealTypeSetMap, favouriteRecipes);
        mealTypeSetMap.put(MealType.FAVOURITES, favouriteRecipes);
        return mealTypeSetMap;
    }

    /**
     * Flags every recipe in the favourites set, plus any recipe in the per-type sets that equals
     * one of them by equals/hashCode, so a per-type copy of a favourite is flagged even when it is
     * a different object.
     */
    private void markRecipesAsFavourites(
            Map<MealType, Set<MealPlanRecipe>> mealTypeSetMap,
            Set<MealPlanRecipe> favouriteRecipes) {
        for (MealPlanRecipe recipe : favouriteRecipes) {
            recipe.isFavourite = true;
        }
        for (Set<MealPlanRecipe> recipes : mealTypeSetMap.values()) {
            for (MealPlanRecipe recipe : recipes) {
                if (favouriteRecipes.contains(recipe)) {
                    recipe.isFavourite = true;
                }
            }
        }
    }

    private void processTags() {
        disposable.add(tagsService
                .tags()
                .subscribeOn(scheduler.backgroundThread())
                .observeOn(scheduler.mainThread())
                .subscribe((mealTags, throwable) -> {
                    if (throwable == null) {
                        view.showTags(mealTags);
                    } else {
                        Log.d(TAG, "Error receiving tags:", throwable);
                    }
                })
        );
    }

    @Override
    public void onDestroy() {
        // Pending loads are dropped and a no-op view takes its place, so results arriving after
        // destruction do not reach the destroyed screen. A favourites update still completes.
        disposable.clear();
        view = RecipesContract.View.NULL;
    }

    @Override
    public void onTagToggled(MealTag tag, boolean selected) {
        if (selected) {
            selectedTags.add(tag);
        } else {
            selectedTags.remove(tag);
        }
        // Re-filters from the full loaded data, so deselecting a tag brings hidden recipes back.
        filterRecipes();
    }

    @Override
    public void onQueryTextChanged(String newText) {
        // Lowercasing both the query here and the names in filterRecipes makes name matching
        // case-insensitive.
        currentQuery = newText.toLowerCase();
        filterRecipes();
    }

    /**
     * Shallow-copies allRecipes and replaces each entry's set with a new set of matching recipes,
     * leaving the loaded data intact. A recipe passes when its lowercased name contains
     * currentQuery and it passes the tag test; for example, the query "pa" keeps "Pasta" but drops
     * "Rice".
     */
    private void filterRecipes() {
        final HashMap<MealType, Set<MealPlanRecipe>> backup = new HashMap<>(allRecipes);
        for (Map.Entry<MealType, Set<MealPlanRecipe>> typeSetEntry : backup.entrySet()) {
            final Set<MealPlanRecipe> recipes = new HashSet<>();
            for (MealPlanRecipe recipe : typeSetEntry.getValue()) {
                boolean matchByName = recipe.name.toLowerCase().contains(currentQuery);
                boolean matchByTags = testRecipeAgainstCurrentTags(recipe);
                if (matchByName && matchByTags) {
                    recipes.add(recipe);
                }
            }
            backup.put(typeSetEntry.getKey(), recipes);
        }
        view.showRecipes(backup);
    }

    /**
     * Splits the lowercased tags on commas without trimming and checks each selected tag: a normal
     * tag must be present and an inverted one absent, and the first failure ends the loop. For
     * example, "Vegan,Spicy" gives {"vegan","spicy"}: a normal tag filtering on "vegan" passes,
     * while an inverted one on "spicy" rejects the recipe. With no tags selected, every recipe
     * passes.
     */
    private boolean testRecipeAgainstCurrentTags(MealPlanRecipe recipe) {
        String tags = recipe.tags.toLowerCase();
        final HashSet<String> tagsSet = new HashSet<>(Arrays.asList(tags.split(",")));
        boolean result = true;
        for (MealTag selectedTag : selectedTags) {
            if (!selectedTag.isInverted()) {
                if (!tagsSet.contains(selectedTag.filterValue())) {
                    result = false;
                    break;
                }
            } else {
                if (tagsSet.contains(selectedTag.filterValue())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void addRecipeToFavourites(MealPlanRecipe recipe) {
        recipe.isFavourite = true;
        // The id list is replaced by a fresh list rather than appended to in place, leaving any
        // earlier list object untouched.
        if (userProfile.hasNoFavouriteRecipes()) {
            userProfile.favouriteRecipes = new ArrayList<>();
        } else {
            userProfile.favouriteRecipes = new ArrayList<>(userProfile.favouriteRecipes);
        }
        userProfile.favouriteRecipes.add(recipe.id);
        // Adds to the FAVOURITES set shared with allRecipes, so the following filter pass already
        // includes the recipe.
        allRecipes.get(MealType.FAVOURITES).add(recipe);
        filterRecipes();
        updateUserProfile();
    }

    private void updateUserProfile() {
        // Disposing the previous subscription cancels an update that is still pending, so the
        // latest list is the one that is sent.
        userUpdateDisposables.clear();
        userUpdateDisposables.add(plansService.updateUserFavouriteRecipes(userProfile.favouriteRecipes)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Log.d("Update finished"),
                        throwable -> Log.d(TAG, "Error updating favourites:", throwable)));
    }

    @Override
    public void removeRecipeFromFavourites(MealPlanRecipe recipe) {
        recipe.isFavourite = false;
        // With no scheduler this runs synchronously: every id equal to recipe.id ignoring case is
        // dropped, and the new list is sent through updateUserProfile before the FAVOURITES set is
        // changed below.
        Observable.fromIterable(userProfile.favouriteRecipes)
                .filter(s -> !recipe.id.equalsIgnoreCase(s))
                .toList()
                .subscribe(strings -> {
                    userProfile.favouriteRecipes = new ArrayList<>(strings);
                    updateUserProfile();
                });
        allRecipes.get(MealType.FAVOURITES).remove(recipe);
        filterRecipes();
    }
}
