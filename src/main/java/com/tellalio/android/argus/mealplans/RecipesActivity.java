/*
 * Acts as the view of a presenter pair: it forwards search text, tag toggles and star changes to
 * RecipesPresenter and redraws whatever the presenter hands back. onCreate binds the views,
 * creates the presenter, hooks the search field and only then calls the presenter's onCreate.
 * onDestroy calls the presenter's onDestroy before the activity's own teardown. showTags rebuilds
 * one check box per tag, and showRecipes rebuilds one titled section per non-empty meal type, with
 * its recipes sorted by name ignoring case.
 */
package com.tellalio.android.argus.mealplans;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The recipe browser: recipes by meal type, a search field, tag filters, and a star on each
 * recipe that adds it to or removes it from the favourites.
 */
public class RecipesActivity extends AppCompatActivity implements RecipesContract.View {

    @BindView(R.id.recipes_search)
    EditText mSearch;
    @BindView(R.id.recipes_tags)
    ViewGroup mTags;
    @BindView(R.id.recipes_list)
    ViewGroup mList;

    private RecipesContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes);
        // Binding must come before any use of the annotated fields below.
        ButterKnife.bind(this);
        // The presenter must exist before the text listener is added, because that listener calls
        // it on every change.
        mPresenter = new RecipesPresenter(this, this);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the full current text on each change, not only the edited part.
                mPresenter.onQueryTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Called last, once the views and the search listener are ready for whatever the presenter
        // shows.
        mPresenter.onCreate();
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showTags(List<MealTag> tags) {
        // Old boxes are removed so repeated calls do not stack rows of tags.
        mTags.removeAllViews();
        for (MealTag tag : tags) {
            CheckBox box = new CheckBox(this);
            box.setText(tag.titleId);
            // Each box reports its own tag together with its new checked state.
            box.setOnCheckedChangeListener((view, checked) -> mPresenter.onTagToggled(tag, checked));
            mTags.addView(box);
        }
    }

    /**
     * A recipe is starred when it is among the favourites shown, whichever section it is in.
     */
    @Override
    public void showRecipes(Map<MealType, Set<MealPlanRecipe>> recipes) {
        mList.removeAllViews();
        // A map without a favourites entry leaves every recipe unstarred.
        Set<MealPlanRecipe> favourites = recipes.containsKey(MealType.FAVOURITES)
                ? recipes.get(MealType.FAVOURITES) : Collections.emptySet();
        // Sections follow the enum order, from breakfast to favourites; a recipe present in two
        // sets is listed in both sections.
        for (MealType type : MealType.values()) {
            Set<MealPlanRecipe> ofType = recipes.get(type);
            if (ofType == null || ofType.isEmpty()) {
                continue;
            }
            TextView title = new TextView(this);
            title.setText(type.titleId);
            title.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            mList.addView(title);
            List<MealPlanRecipe> sorted = new ArrayList<>(ofType);
            // compareToIgnoreCase puts "apple pie" before "Banana bread".
            Collections.sort(sorted, (first, second) -> first.name.compareToIgnoreCase(second.name));
            for (MealPlanRecipe recipe : sorted) {
                CheckBox row = new CheckBox(this);
                row.setButtonDrawable(android.R.drawable.btn_star);
                row.setText(recipe.name);
                // The checked state is set before the listener is attached, so drawing the list
                // sends no add or remove calls to the presenter.
                row.setChecked(favourites.contains(recipe));
                row.setOnCheckedChangeListener((view, checked) -> {
                    if (checked) {
                        mPresenter.addRecipeToFavourites(recipe);
                    } else {
                        mPresenter.removeRecipeFromFavourites(recipe);
                    }
                });
                mList.addView(row);
            }
        }
    }
}
