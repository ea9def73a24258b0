package com.tellalio.android.argus.mealplans.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;

/**
 * Page 2 of the main screen: the meal-plan test, the plans and the selected plan's days.
 */
public class MealPlansCompositeFragment extends Fragment {
    private static final String ARG_START_TEST = "StartTest";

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
        return inflater.inflate(R.layout.fragment_meal_plans, container, false);
    }
}
