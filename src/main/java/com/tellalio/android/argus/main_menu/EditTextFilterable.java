/*
 * Rebuilds the filtered list of activity definitions each time the watched text changes and hands
 * it to the listener. Only afterTextChanged does work: it trims and lower-cases the query, keeps
 * the definitions whose lower-cased name contains it in their original order, and passes the
 * result to afterFilter.
 */
package com.tellalio.android.argus.main_menu;

import android.text.Editable;
import android.text.TextWatcher;

import com.tellalio.android.argus.api.model.ActivityDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters activity definitions by the text typed into a FilterableEditText: those whose name
 * contains it, in the given order; none for empty text.
 */
public class EditTextFilterable implements TextWatcher {

    public interface FilterableEditTextEventListener {
        void afterFilter(List<ActivityDefinition> activityList);
    }

    private final List<ActivityDefinition> mActivityDefinitions;
    private final FilterableEditTextEventListener mListener;

    public EditTextFilterable(List<ActivityDefinition> activityDefinitions, FilterableEditTextEventListener listener) {
        mActivityDefinitions = activityDefinitions;
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both sides are lower-cased with the same default locale, so typing " Run " matches a
        // definition named "Running".
        String query = s.toString().trim().toLowerCase(Locale.getDefault());
        List<ActivityDefinition> result = new ArrayList<>();
        if (!query.isEmpty()) {
            for (ActivityDefinition activityDefinition : mActivityDefinitions) {
                if (activityDefinition.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    result.add(activityDefinition);
                }
            }
        }
        // Called on every change, even for a blank query with an empty result, so the listener can
        // clear what it shows.
        mListener.afterFilter(result);
    }
}
