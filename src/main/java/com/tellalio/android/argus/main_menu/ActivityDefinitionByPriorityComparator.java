package com.tellalio.android.argus.main_menu;

import com.tellalio.android.argus.api.model.ActivityDefinition;

import java.util.Comparator;

/**
 * Orders activity definitions by their priority, the lowest first.
 */
public class ActivityDefinitionByPriorityComparator implements Comparator<ActivityDefinition> {

    @Override
    public int compare(ActivityDefinition first, ActivityDefinition second) {
        return Integer.compare(first.getPriority(), second.getPriority());
    }
}
