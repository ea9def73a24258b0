/*
 * Shows and edits one activity type's daily goal, stored as an int in the onboarding preferences
 * under the type name plus "_goal". The field is filled from the preferences when the view is
 * created and written back in onPause, so the goal is saved whenever the screen is left.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tellalio.android.argus.R;

/**
 * The daily goal of an activity type (e.g. "steps"), kept in the onboarding preferences as
 * "&lt;type&gt;_goal" when the screen is left.
 */
public class StepsGoalSettingFragment extends Fragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_SUBTYPE = "subtype";
    /**
     * Shown when no goal is stored yet for the type.
     */
    private static final int DEFAULT_GOAL = 10000;

    private EditText mGoal;

    /**
     * goalKey reads the arguments set here, so the fragment needs to be built through this method;
     * a null type gives the key "null_goal".
     */
    public static StepsGoalSettingFragment newInstance(String type, String subtype) {
        StepsGoalSettingFragment fragment = new StepsGoalSettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_SUBTYPE, subtype);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_steps_goal_setting, container, false);
        mGoal = view.findViewById(R.id.goal);
        mGoal.setText(String.valueOf(preferences().getInt(goalKey(), DEFAULT_GOAL)));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Float goal = BaseOnboardingActivity.readNumber(mGoal);
        // Input that yields no number keeps the stored goal; 7500.8 is saved as 7500.
        if (goal != null) {
            preferences().edit().putInt(goalKey(), goal.intValue()).apply();
        }
    }

    private String goalKey() {
        return getArguments().getString(ARG_TYPE) + "_goal";
    }

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences(BaseOnboardingActivity.PREFERENCES, Context.MODE_PRIVATE);
    }
}
