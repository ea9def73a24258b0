/*
 * Runs the meal-plans page. When the view is created it loads the plans into a radio list, marks
 * the recommended one and shows the days of the plan the profile has selected. Picking a row
 * stores that plan as selected, then reads it back to show its days. The test shows one question
 * at a time and collects the answers in mAnswers, then stores the plan they suggest and reloads
 * the list. Every subscription goes into one CompositeDisposable that is cleared when the view is
 * destroyed, so late results never reach unbound views.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.RecipesActivity;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.mealplans.service.MealPlansService;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Page 2 of the main screen: the meal-plan test with the plan it suggests, the plans, and the
 * days of the selected plan with the recipe of each meal.
 */
public class MealPlansCompositeFragment extends Fragment {
    private static final String TAG = "MealPlansCompositeFragment";
    /**
     * Argument key for newInstance(boolean); arguments are restored with the fragment, so the flag
     * outlives recreation.
     */
    private static final String ARG_START_TEST = "StartTest";

    /**
     * These bound views are only valid between ButterKnife.bind in onCreateView and unbind in
     * onDestroyView.
     */
    @BindView(R.id.meal_plans_recommended)
    TextView mRecommended;
    @BindView(R.id.meal_plans_test)
    View mTest;
    @BindView(R.id.meal_plans_test_question)
    TextView mTestQuestion;
    @BindView(R.id.meal_plans_test_answers)
    ViewGroup mTestAnswers;
    @BindView(R.id.meal_plans_list)
    RadioGroup mPlansList;
    @BindView(R.id.meal_plans_selected_title)
    TextView mSelectedTitle;
    @BindView(R.id.meal_plans_days)
    ViewGroup mDays;

    /**
     * Cleared rather than disposed in onDestroyView, so it still accepts subscriptions if the view
     * is created again.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * The answers given so far in the running test.
     */
    private final List<MealPlanTest.Answer> mAnswers = new ArrayList<>();
    private MealPlansService mService;
    private Unbinder mUnbinder;

    public static Fragment newInstance() {
        return newInstance(false);
    }

    /**
     * @param startTest true to start the meal-plan test at once when the user has no suggested
     *                  plan yet
     */
    public static Fragment newInstance(boolean startTest) {
        MealPlansCompositeFragment fragment = new MealPlansCompositeFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_START_TEST, startTest);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meal_plans, container, false);
        // Binding must come before loadPlans and startTest, whose callbacks write to the bound
        // views.
        mUnbinder = ButterKnife.bind(this, view);
        mService = MealPlansServiceImpl.getInstance(inflater.getContext());
        loadPlans();
        // The test starts on its own only when asked for and the profile has no suggested plan;
        // TextUtils.isEmpty treats null and "" alike.
        if (getArguments() != null && getArguments().getBoolean(ARG_START_TEST)
                && TextUtils.isEmpty(profile().suggestedMealPlan)) {
            startTest();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels pending loads before unbinding, so no callback writes to released views.
        mDisposables.clear();
        mUnbinder.unbind();
        super.onDestroyView();
    }

    /**
     * A new retriever on each call, trying the LOGGED source and then NOT_LOGGED.
     */
    private static UserProfile profile() {
        return new UserProfileRetriever().forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
    }

    private void loadPlans() {
        // Also called after the test finishes, so the list is redrawn with the new recommendation.
        mDisposables.add(mService.getMealPlans().subscribe(this::showPlans, this::onFailure));
    }

    private void showPlans(List<MealPlanData> plans) {
        // May be null; equalsIgnoreCase(null) is false, so then no row is checked and no days are
        // shown.
        String selectedId = profile().selectedMealPlan;
        // Reset first; each recommended plan overwrites it, so with several the last one listed
        // wins.
        mRecommended.setText(R.string.meal_plans_no_suggestion);
        // Without this a reload would append a second copy of every row.
        mPlansList.removeAllViews();
        for (MealPlanData plan : plans) {
            RadioButton row = new RadioButton(getContext());
            row.setText(plan.getName());
            if (plan.isRecommended()) {
                row.setText(getString(R.string.meal_plans_recommended_mark, plan.getName()));
                mRecommended.setText(getString(R.string.meal_plans_recommended, plan.getName()));
            }
            mPlansList.addView(row);
            // Matching ignores case, so a selected "keto" checks the row of id "KETO" and shows
            // its days.
            if (plan.getId().equalsIgnoreCase(selectedId)) {
                row.setChecked(true);
                showDays(plan);
            }
            row.setOnClickListener(v -> selectPlan(plan.getId()));
        }
    }

    private void selectPlan(String planId) {
        // andThen subscribes to getMealPlanById only after the selection is stored; if storing
        // fails, onFailure runs and the days stay as they were.
        mDisposables.add(mService.setSelectedMealPlan(planId)
                .andThen(mService.getMealPlanById(planId))
                .compose(SchedulersHelper.ioSingle())
                .subscribe(this::showDays, this::onFailure));
    }

    private void showDays(MealPlanData plan) {
        mSelectedTitle.setText(plan.getName());
        mDays.removeAllViews();
        List<Map<MealType, MealPlanRecipe>> days = plan.getDays();
        // Day headers count from 1: index 0 is shown as day 1.
        for (int i = 0; i < days.size(); i++) {
            addText(mDays, getString(R.string.meal_plans_day, i + 1)).setTextAppearance(getContext(),
                    android.R.style.TextAppearance_Medium);
            // Meals come in the map's order; for days built by FoodPlanGenerator (an EnumMap),
            // that is MealType declaration order.
            for (Map.Entry<MealType, MealPlanRecipe> meal : days.get(i).entrySet()) {
                addText(mDays, getString(R.string.meal_plans_meal, getString(meal.getKey().titleId),
                        meal.getValue().name));
            }
        }
    }

    @OnClick(R.id.meal_plans_take_test)
    void startTest() {
        mDisposables.add(mService.getMealPlanTest()
                .compose(SchedulersHelper.ioSingle())
                .subscribe(test -> {
                    // Answers from an earlier run are dropped so a retaken test counts only the
                    // new ones.
                    mAnswers.clear();
                    showQuestion(test, 0);
                }, this::onFailure));
    }

    private void showQuestion(MealPlanTest test, int index) {
        // The end of the test is reached through the answer clicks: each click appends its answer
        // and calls this with index + 1. An empty test finishes at once with no answers.
        if (index == test.questions.size()) {
            finishTest();
            return;
        }
        MealPlanTest.Question question = test.questions.get(index);
        mTest.setVisibility(View.VISIBLE);
        mTestQuestion.setText(question.text);
        // Removes the previous question's buttons before adding the new ones.
        mTestAnswers.removeAllViews();
        for (MealPlanTest.Answer answer : question.answers) {
            Button button = new Button(getContext());
            button.setText(answer.text);
            button.setOnClickListener(v -> {
                mAnswers.add(answer);
                showQuestion(test, index + 1);
            });
            mTestAnswers.addView(button);
        }
    }

    /**
     * Stores the plan the answers suggest in the profile, then shows the plans again with it
     * marked as recommended.
     */
    private void finishTest() {
        mTest.setVisibility(View.GONE);
        // The plan with the most answers wins, e.g. answers for A, B, A give A; ties go to the
        // plan answered first. No answers give null.
        mDisposables.add(mService.setSuggestedPlan(MealPlanTest.suggestedPlanId(mAnswers))
                .compose(SchedulersHelper.ioCompletable())
                .subscribe(this::loadPlans, this::onFailure));
    }

    @OnClick(R.id.meal_plans_browse_recipes)
    void browseRecipes() {
        startActivity(new Intent(getContext(), RecipesActivity.class));
    }

    private TextView addText(ViewGroup parent, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        parent.addView(view);
        return view;
    }

    /**
     * Always logs; the toast is shown only while a context exists, since getContext() is null once
     * the fragment is detached.
     */
    private void onFailure(Throwable throwable) {
        Log.w(TAG, "Meal plans failed", throwable);
        if (getContext() != null) {
            ToastUtils.makeErrorToast(getContext(), getString(R.string.meal_plans_load_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
