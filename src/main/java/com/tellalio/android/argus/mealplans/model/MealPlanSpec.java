package com.tellalio.android.argus.mealplans.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Which recipe a plan gives to each meal of each day, kept so the days stay the same between
 * loads.
 */
public class MealPlanSpec {
    /**
     * The date of the first day, in days since the epoch (local time).
     */
    public long firstDay;
    /**
     * One map per day: meal type name -> recipe id.
     */
    public List<Map<String, String>> days = new ArrayList<>();
}
