/*
 * Robolectric tests drive the meal-plans fragment, RecipesActivity and RecipesPresenter against a
 * BackendServerRule that setUp fills with two plans, eight recipes and a two-question test, and
 * then signs in. The helpers find containers on the root view, read their children's texts in
 * order and press a child by its exact text. Loading is asynchronous, so each test polls with
 * waitForMainThread until the views it checks have content. Profile changes are read back from
 * UserProfileManager, and in one test also from the server's stored account.
 */
package com.tellalio.android.argus.mealplans;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.mealplans.fragment.MealPlansCompositeFragment;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.settings.UserProfileSyncService;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meal-plans page and the recipe browser against the server stand-in, which holds two plans,
 * their recipes and a two-question test.
 */
@RunWith(RobolectricTestRunner.class)
public class MealPlansJobsTest {
    /**
     * Single quotes keep the JSON readable inside Java, and setUp swaps them for double quotes
     * before parsing; keto's meal keys mix case ('Lunch') and green has no snack, so day views and
     * recipe groups must cope with both.
     */
    private static final String PLANS = "[{'id':'keto','name':'Keto','rawReceipesData':{'breakfast':['eggs','omelette'],"
            + "'Lunch':['salmon'],'dinner':['steak'],'snack':['nuts']}},"
            + "{'id':'green','name':'Green','rawReceipesData':{'breakfast':['oats'],'lunch':['salad'],'dinner':['curry']}}]";
    /**
     * Tags are comma-separated words in mixed case; eggs lists "Dairy" with a capital, and the tag
     * test only gets its expected lists if that still counts as dairy.
     */
    private static final String RECIPES = "[{'id':'eggs','name':'Scrambled eggs','tags':'Vegetarian,Gluten free,High protein,Dairy'},"
            + "{'id':'omelette','name':'Cheese omelette','tags':'vegetarian,gluten free,dairy'},"
            + "{'id':'salmon','name':'Grilled salmon','tags':'gluten free,high protein'},"
            + "{'id':'steak','name':'Steak with butter','tags':'gluten free,high protein,dairy'},"
            + "{'id':'nuts','name':'Mixed nuts','tags':'vegan,vegetarian,nuts'},"
            + "{'id':'oats','name':'Oat porridge with almonds','tags':'vegan,vegetarian,nuts'},"
            + "{'id':'salad','name':'Green salad','tags':'vegan,vegetarian,gluten free'},"
            + "{'id':'curry','name':'Chickpea curry','tags':'vegan,vegetarian,gluten free'}]";
    /**
     * Each answer names a plan; answering No then Yes points both answers at green, which the
     * first test expects to be recommended.
     */
    private static final String TEST = "{'questions':[{'text':'Do you eat meat?','answers':[{'text':'Yes','planId':'keto'},"
            + "{'text':'No','planId':'green'}]},{'text':'Do you like bread?','answers':[{'text':'Yes','planId':'green'},"
            + "{'text':'No','planId':'keto'}]}]}";

    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    @Before
    public void setUp() throws Exception {
        // The service is kept for the life of the process; each test has an application of its own.
        Field instance = MealPlansServiceImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
        // Each parsed node is stored in a named collection under its own id field, so the app
        // finds plans and recipes by those ids.
        for (JsonNode plan : mapper.readTree(PLANS.replace('\'', '"'))) {
            mServer.getStore().collection("mealplans").put(plan.get("id").asText(), plan);
        }
        for (JsonNode recipe : mapper.readTree(RECIPES.replace('\'', '"'))) {
            mServer.getStore().collection("recipes").put(recipe.get("id").asText(), recipe);
        }
        mServer.getStore().collection("mealplantest").put("test", mapper.readTree(TEST.replace('\'', '"')));
        // A signed-in account is needed because the tests check choices saved to the profile and
        // synced to the server.
        mServer.signIn("ann@example.com");
    }

    /**
     * Hosts the fragment in a bare AppCompatActivity; commitNow makes its views exist before
     * findViewById, and the wait ends only once the plan list has at least one child, meaning the
     * plans have loaded.
     */
    private static View page(boolean startTest) throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MealPlansCompositeFragment.newInstance(startTest)).commitNow();
        View page = activity.findViewById(R.id.meal_plans_list);
        BackendServerRule.waitForMainThread(() -> ((ViewGroup) page).getChildCount() > 0);
        return page.getRootView();
    }

    /**
     * Every child is cast to TextView, so a container holding any other view throws
     * ClassCastException.
     */
    private static List<String> texts(View root, int containerId) {
        ViewGroup container = root.findViewById(containerId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            texts.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Presses the first child whose text matches exactly; if none does it returns quietly, so a
     * wrong text shows up as a later failed assertion.
     */
    private static void click(View root, int containerId, String text) {
        ViewGroup container = root.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (((TextView) container.getChildAt(i)).getText().toString().equals(text)) {
                container.getChildAt(i).performClick();
                return;
            }
        }
    }

    @Test
    public void theTestsAnswersSuggestAPlanThatIsStoredAndShownAsRecommended() throws Exception {
        View page = page(true);
        // The test's answers load apart from the plan list, so the page being ready is not enough
        // and a second wait is needed.
        BackendServerRule.waitForMainThread(() -> !texts(page, R.id.meal_plans_test_answers).isEmpty());
        assertEquals("Do you eat meat?", ((TextView) page.findViewById(R.id.meal_plans_test_question)).getText());

        // No to meat points to green, and Yes to bread points to green again.
        click(page, R.id.meal_plans_test_answers, "No");
        click(page, R.id.meal_plans_test_answers, "Yes");
        BackendServerRule.waitForMainThread(() -> texts(page, R.id.meal_plans_list).contains("Green (recommended)"));

        assertEquals("green", UserProfileManager.getLoggedUserProfile().suggestedMealPlan);
        // The list keeps the stored order of plans and marks only the suggested one.
        assertEquals(Arrays.asList("Keto", "Green (recommended)"), texts(page, R.id.meal_plans_list));
        assertEquals("Recommended for you: Green", ((TextView) page.findViewById(R.id.meal_plans_recommended)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.meal_plans_test).getVisibility());
    }

    @Test
    public void aChosenPlanIsStoredAndItsSevenDaysShowTheRecipeOfEachMeal() throws Exception {
        View page = page(false);
        // Opened with startTest false, the test panel is hidden from the start.
        assertEquals(View.GONE, page.findViewById(R.id.meal_plans_test).getVisibility());

        click(page, R.id.meal_plans_list, "Keto");
        BackendServerRule.waitForMainThread(() -> !texts(page, R.id.meal_plans_days).isEmpty());

        assertEquals("keto", UserProfileManager.getLoggedUserProfile().selectedMealPlan);
        List<String> days = texts(page, R.id.meal_plans_days);
        // Keto has four meals, so each of the 7 days shows a heading plus four lines: 7 × 5 = 35
        // rows.
        assertEquals(7 * 5, days.size());
        assertEquals("Day 1", days.get(0));
        // Breakfast may use either keto breakfast recipe, so the pattern accepts both names.
        assertTrue(days.get(1), days.get(1).matches("Breakfast: (Scrambled eggs|Cheese omelette)"));
        assertEquals(Arrays.asList("Lunch: Grilled salmon", "Dinner: Steak with butter", "Snack: Mixed nuts", "Day 2"),
                days.subList(2, 6));
        // Index 6 is day 2's breakfast, which must differ from day 1's, the same alternation the
        // generator test asks for.
        assertTrue(!days.get(1).equals(days.get(6)));
    }

    private static View recipes() throws InterruptedException {
        View screen = Robolectric.buildActivity(RecipesActivity.class).setup().get().findViewById(R.id.recipes_list).getRootView();
        BackendServerRule.waitForMainThread(() -> !texts(screen, R.id.recipes_list).isEmpty());
        return screen;
    }

    private static void search(View screen, String query) {
        ((TextView) screen.findViewById(R.id.recipes_search)).setText(query);
    }

    @Test
    public void recipesShowByMealTypeTypingFiltersByNameAndFavouritesAreSavedToTheProfile() throws Exception {
        View screen = recipes();
        // Recipes are grouped under Breakfast, Lunch, Dinner and Snack, with names sorted within a
        // group; breakfast gathers eggs and omelette from keto and oats from green, giving Cheese
        // omelette, Oat porridge with almonds, Scrambled eggs.
        assertEquals(Arrays.asList("Breakfast", "Cheese omelette", "Oat porridge with almonds", "Scrambled eggs",
                "Lunch", "Green salad", "Grilled salmon", "Dinner", "Chickpea curry", "Steak with butter", "Snack", "Mixed nuts"),
                texts(screen, R.id.recipes_list));
        // "EGG" matches "Scrambled eggs" regardless of case, and groups left without a match lose
        // their heading too.
        search(screen, "EGG");
        assertEquals(Arrays.asList("Breakfast", "Scrambled eggs"), texts(screen, R.id.recipes_list));
        search(screen, "");

        // Clicking a recipe makes it a favourite, which adds a Favourites group at the end of the
        // list and saves the id in the profile.
        click(screen, R.id.recipes_list, "Grilled salmon");
        List<String> shown = texts(screen, R.id.recipes_list);
        assertEquals(Arrays.asList("Favourites", "Grilled salmon"), shown.subList(shown.size() - 2, shown.size()));
        assertEquals(Collections.singletonList("salmon"), UserProfileManager.getLoggedUserProfile().favouriteRecipes);
        // Robolectric records started services but does not run them, so each pass runs any
        // recorded sync intent by hand until the server profile holds favouriteRecipes.
        BackendServerRule.waitForMainThread(() -> {
            Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (sync != null) {
                Robolectric.buildIntentService(UserProfileSyncService.class, sync).create().startCommand(0, 1);
            }
            return mServer.getStore().account("ann@example.com").profile.has("favouriteRecipes");
        });
        assertEquals("[\"salmon\"]", mServer.getStore().account("ann@example.com").profile.get("favouriteRecipes").toString());

        // A second click on the same recipe removes the favourite, and the then-empty Favourites
        // group is no longer shown.
        click(screen, R.id.recipes_list, "Grilled salmon");
        assertTrue(!texts(screen, R.id.recipes_list).contains("Favourites"));
        assertTrue(UserProfileManager.getLoggedUserProfile().favouriteRecipes.isEmpty());
    }

    @Test
    public void aFavouriteIsMarkedInItsMealTypeToo() throws Exception {
        // The favourite is set before the presenter loads, so any marking must come from the
        // stored profile.
        UserProfileManager.getLoggedUserProfile().favouriteRecipes = Collections.singletonList("salmon");
        List<MealPlanRecipe> lunch = new ArrayList<>();
        // The presenter is driven directly with a view that only keeps the lunch group; tags are
        // ignored here.
        new RecipesPresenter(new RecipesContract.View() {
            @Override
            public void showRecipes(Map<MealType, Set<MealPlanRecipe>> recipes) {
                lunch.addAll(recipes.get(MealType.LUNCH));
            }

            @Override
            public void showTags(List<MealTag> tags) {
            }
        }, RuntimeEnvironment.getApplication()).onCreate();
        BackendServerRule.waitForMainThread(() -> !lunch.isEmpty());
        for (MealPlanRecipe recipe : lunch) {
            // The recipe id is the failure message; only salmon may be flagged as a favourite.
            assertEquals(recipe.id, recipe.id.equals("salmon"), recipe.isFavourite);
        }
    }

    @Test
    public void tagsKeepTheRecipesThatHaveThemAndAnInvertedTagTheRecipesThatDoNot() throws Exception {
        View screen = recipes();
        ViewGroup tags = screen.findViewById(R.id.recipes_tags);

        // Tag buttons are children of recipes_tags in MealTag order, and each click turns that tag
        // on or off.
        tags.getChildAt(MealTag.VEGAN.ordinal()).performClick();
        // Only oats, salad, curry and nuts carry the vegan tag, so each meal type keeps just
        // those.
        assertEquals(Arrays.asList("Breakfast", "Oat porridge with almonds", "Lunch", "Green salad", "Dinner", "Chickpea curry",
                "Snack", "Mixed nuts"), texts(screen, R.id.recipes_list));
        // NO_NUTS drops recipes tagged nuts, and tags combine so both must hold: vegan and without
        // nuts leaves salad and curry.
        tags.getChildAt(MealTag.NO_NUTS.ordinal()).performClick();
        assertEquals(Arrays.asList("Lunch", "Green salad", "Dinner", "Chickpea curry"), texts(screen, R.id.recipes_list));
        tags.getChildAt(MealTag.VEGAN.ordinal()).performClick();
        // With vegan off, no nuts and no dairy removes nuts, oats, eggs, omelette and steak,
        // leaving salad and salmon at lunch and curry at dinner.
        tags.getChildAt(MealTag.NO_DAIRY.ordinal()).performClick();
        assertEquals(Arrays.asList("Lunch", "Green salad", "Grilled salmon", "Dinner", "Chickpea curry"), texts(screen, R.id.recipes_list));
        // The search narrows what the tags left: "SAL" matches Green salad and Grilled salmon, so
        // the curry and its Dinner heading go.
        search(screen, "SAL");
        assertEquals(Arrays.asList("Lunch", "Green salad", "Grilled salmon"), texts(screen, R.id.recipes_list));
    }
}
