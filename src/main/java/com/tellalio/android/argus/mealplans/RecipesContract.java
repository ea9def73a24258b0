package com.tellalio.android.argus.mealplans;

import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The recipe browser: recipes by meal type, with search, tag filters and favourites.
 */
public interface RecipesContract {

    interface View {
        /**
         * Shows nothing; takes the place of a destroyed screen.
         */
        View NULL = new View() {
            @Override
            public void showRecipes(Map<MealType, Set<MealPlanRecipe>> recipes) {
            }

            @Override
            public void showTags(List<MealTag> tags) {
            }
        };

        void showRecipes(Map<MealType, Set<MealPlanRecipe>> recipes);

        void showTags(List<MealTag> tags);
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onTagToggled(MealTag tag, boolean selected);

        void onQueryTextChanged(String newText);

        void addRecipeToFavourites(MealPlanRecipe recipe);

        void removeRecipeFromFavourites(MealPlanRecipe recipe);
    }
}
